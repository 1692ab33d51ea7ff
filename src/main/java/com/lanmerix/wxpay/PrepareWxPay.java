/*
 * Builds and starts a WeChat Pay app payment for a numbered in-game item. Pay looks up the item's
 * name and fee, fills a sorted parameter map and signs it. getPrepayApp then posts the map as XML
 * to the unifiedorder endpoint through the shared static client. When a response parses to a
 * non-null map, the callback builds a second signed map from its prepay_id and nonce_str and sends
 * a PayReq through the api created in the constructor. Both signatures depend on TreeMap key
 * order. Network or setup failures report ResPurchase(-1, IronActivity.ORDERNO) back to the game
 * activity.
 */
package com.lanmerix.wxpay;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanmerix.iron.IronActivity;
import com.lanmerix.lib.ecLogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {
    /**
     * One static instance shared by every PrepareWxPay; getPrepayApp both posts through it and
     * reads the response content back from it.
     */
    private static TenpayHttpClient client = new TenpayHttpClient();
    public IWXAPI api;
    private PayReq req;
    
    /**
     * Must run before Pay, because the success callback sends the request through the api created
     * here.
     */
    public PrepareWxPay(Context context){
        //实例化WXAPP(上下文, APPID)
        api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID", false);
        //将应用的appid注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
    /**
     * Joins a ten-digit MMddHHmmss stamp with a random int, which may be negative, and keeps 15
     * characters; for example "0314153045" + "123456789" becomes "031415304512345".
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
        Random r  = new Random();
        String outTradeNo = format.format(new Date()) + r.nextInt();
        outTradeNo = outTradeNo.substring(0,15);
        Log.d("outTradeNo","outTradeNo: " + outTradeNo);
        return outTradeNo;
    }
    
    /**
     * Each row is a name and a fee string. Pay indexes it from 1, so id 1 reads row 0. Two rows
     * have empty names.
     */
    private static String [][] Iron_Items ={
        {"钢铁命令 - 曼施坦元帅礼包","4500"},
        {"钢铁命令 - 豪威尔上将礼包","4500"},
        {"钢铁命令 - 朱可元帅礼包","4500"},
        {"钢铁命令 - 胜利奖章","1200"},
        {"钢铁命令 - 英雄奖章","3000"},
        {"钢铁命令 - 荣誉奖章","2500"},
        {"钢铁命令 - 国家奖章","2500"},
        {"钢铁命令 - 杰出作战奖章","3000"},
        {"钢铁命令 - 勋章包1","1200"},
        {"钢铁命令 - 勋章包2","6000"},
        {"",    "6000"},      
        {"",    "6000"},     
        {"钢铁命令 - 战地补给包","4500"},
        {"钢铁命令 - 特惠勋章包","32800"},
        {"钢铁命令 - 军备补给包","2500"},
        {"钢铁命令 - 勋章包3","12800"},
        {"钢铁命令 - 步兵元帅礼包","3000"},
        {"钢铁命令 - 装甲元帅礼包","4500"},
        {"钢铁命令 - 火炮元帅礼包","4000"},
        {"钢铁命令 - 海军元帅礼包","3000"},
        {"钢铁命令 - 步兵将军礼包","1200"},
        {"钢铁命令 - 装甲将军礼包","1200"},
        {"钢铁命令 - 火炮将军礼包","1200"},
        {"钢铁命令 - 海军将军礼包","1200"},
        {"钢铁命令 - 步兵晋级包1","2500"},
        {"钢铁命令 - 步兵晋级包2","5000"},
        {"钢铁命令 - 步兵晋级包3","10800"},
        {"钢铁命令 - 火炮晋级包1","1800"},
        {"钢铁命令 - 火炮晋级包2","4000"},
        {"钢铁命令 - 火炮晋级包3","7800"},
        {"钢铁命令 - 装甲晋级包1","2500"},
        {"钢铁命令 - 装甲晋级包2","5000"},
        {"钢铁命令 - 装甲晋级包3","10800"},
        {"钢铁命令 - 将领晋升包1","2500"},
        {"钢铁命令 - 将领晋升包2","5000"},
        {"钢铁命令 - 将领晋升包3","10800"},
        {"钢铁命令 - 将领特惠包1","4000"},
        {"钢铁命令 - 将领特惠包2","4000"},
        {"钢铁命令 - 将领特惠包3","4000"},
        {"钢铁命令 - 将领特惠包4","4000"},
        {"钢铁命令 - 将领特惠包5","4000"},
    };
    
    
    /**
     * An id outside 1..Iron_Items.length keeps the default name and the fee "1000000". The orderno
     * argument is used unchanged as out_trade_no.
     */
    public void Pay(int id, String orderno){
        String Paywho="错误的商品";
        String totalfee="1000000";
        if(id >= 1 && id <= Iron_Items.length){
        	Paywho = Iron_Items[id-1][0];
        	totalfee = Iron_Items[id-1][1];
        	ecLogUtil.ecLogInfo("ProductInfo", "name:"+Paywho + "  money:"+totalfee);
        }        
        String body = Paywho;  //商品或支付单简要描述
        String out_trade_no = orderno;
        
        // A TreeMap is used so iteration runs in ascending key order, which is the order
        // createSign concatenates pairs in.
        SortedMap<String, String> orderMap = new TreeMap<String, String>();
        //公众账号ID
        orderMap.put("appid", "YOUR_WECHAT_APP_ID");
        //商品或支付单简要描述
        orderMap.put("body", body);
        //商户号
        orderMap.put("mch_id", "YOUR_MCH_ID");
        //随机字符串
        orderMap.put("nonce_str", this.getNonceStr());
        //通知地址
        orderMap.put("notify_url", "http://pay.example/wxpaytoalipay/");
        //商户订单号
        orderMap.put("out_trade_no", out_trade_no);
        //终端IP
        orderMap.put("spbill_create_ip", "8.8.8.8");
        //总金额
        orderMap.put("total_fee", totalfee);
        //交易类型
        orderMap.put("trade_type", "APP");
        // The key entry exists only so createSign can append it last; getXml removes it before the
        // XML is built, so it is never sent as a field.
        orderMap.put("key","YOUR_API_KEY");
        // getXml recomputes this value and overwrites it. Because createSign skips "sign", the
        // recomputed value is the same.
        String sign = PrepareWxPay.createSign(orderMap);
        orderMap.put("sign", sign);
        
        getPrepayApp(orderMap, new PostSuccess.MapResult() {
            @Override
            public void getResultSuccess(Map map) {
                
                SortedMap<String,String> finalorderMap = new TreeMap<String, String>();
                finalorderMap.put("key","YOUR_API_KEY");
                
                // Whole seconds since the epoch, as a decimal string.
                finalorderMap.put("timestamp", PrepareWxPay.this.getTimeStamp());  //秒级时间戳
                finalorderMap.put("package", "Sign=WXPay");
                // The nonce here is the one the unifiedorder response returned, not a new one.
                finalorderMap.put("noncestr", (String) map.get("nonce_str"));
                finalorderMap.put("partnerid", "YOUR_MCH_ID");
                finalorderMap.put("appid", "YOUR_WECHAT_APP_ID");
                finalorderMap.put("prepayid", (String)map.get("prepay_id"));
                
                // Signs appid, noncestr, package, partnerid, prepayid and timestamp in that key
                // order, then appends the key.
                String sign1 = PrepareWxPay.createSign(finalorderMap);
                
                finalorderMap.put("sign", sign1);
                // Stored in the field, so each successful payment replaces the previous request.
                PrepareWxPay.this.req = new PayReq();
                req.appId = finalorderMap.get("appid");
                req.partnerId = finalorderMap.get("partnerid");
                req.prepayId = finalorderMap.get("prepayid");
                req.nonceStr = finalorderMap.get("noncestr");
                req.timeStamp = finalorderMap.get("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = finalorderMap.get("sign");
                api.sendReq(req);
            }
        });
    }
    
    /*
     * 微信支付签名算法sign
     */
    private static String createSign(SortedMap<String, String> orderMap){
        // Example: {appid=a, body=b, key=K, sign=S} yields "appid=a&body=b&key=K", which is
        // MD5-encoded as UTF-8 and uppercased.
        StringBuffer sb = new StringBuffer();
        Set<?> es = orderMap.entrySet();
        Iterator<?> it = es.iterator();
        while (it.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // Null or empty values are left out of the signed string, along with sign and key
            // themselves.
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + orderMap.get("key"));
        String sign = MD5Util.MD5Encode(sb.toString(), "utf-8").toUpperCase();
        return sign;
    }
    
    /**
     * 获取统一下单的预订单信息
     */
    private static void getPrepayApp(final SortedMap<String, String> orderMap,
            final PostSuccess.MapResult pMapResult){
        try {
            
            // getXml changes orderMap in place before the post, removing key and setting sign.
            client.callHttpPost("https://api.mch.weixin.qq.com/pay/unifiedorder",getXml(orderMap),
                 new PostSuccess() {
                    @Override
                    public void onSuccess() {
                        client.getResContent(new PostSuccess.Response() {
                            @Override
                            public void responseSuccess(String rcontent) {
                                XMLUtil.doXMLParseM(rcontent, new PostSuccess.XMLback() {
                                    
                                    @Override
                                    public void xmlSuccess(Map map) {
                                        //解析返回成功
                                        if(map != null){
                                            // A null parse result ends the chain here, without
                                            // calling pMapResult.
                                            pMapResult.getResultSuccess(map);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    @Override
                    public void onFailed() {
                        //提示查看网络
                        Looper.prepare();
                        Toast.makeText(IronActivity.GetContext(), "请检查网络是否畅通，再进行支付!", Toast.LENGTH_LONG).show();
                        IronActivity.GetGameActivity().ResPurchase(-1, IronActivity.ORDERNO);
                        Looper.loop();
                    }});
        } catch (Exception e) {
            // Covers exceptions raised while starting the post; these report the same -1 result as
            // a network failure.
            e.printStackTrace();
            IronActivity.GetGameActivity().ResPurchase(-1, IronActivity.ORDERNO);
            }
    }
    
    /*
     * 获取时间戳
     */
    private String getTimeStamp() {
        // Milliseconds divided by 1000 and truncated to whole seconds.
        String timeStamp = (new Date().getTime()/1000) + "";
        return timeStamp;
    }
    
    /**
     * 生成随机数算法
     */
    private String getNonceStr() {
        Random random = new Random();
        // Hex MD5 of a random integer from 0 to 9999, with the digits encoded as GBK.
        String nonce_str = MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "GBK");
        return nonce_str;
    }
    
    /**
     * 拼接成XML格式
     */
    private static String getXml(SortedMap<String, String> orderMap){
        // The signature is taken while key is still present so createSign can append it. Removing
        // key afterwards keeps it out of the XML.
        String key = createSign(orderMap);
        orderMap.remove("key");
        orderMap.put("sign", key);

        StringBuffer sb = new StringBuffer();
        sb.append("<xml>");
        Set<?> es = orderMap.entrySet();
        Iterator<?> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // attach, body and sign are wrapped in CDATA; for example body "X" becomes
            // <body><![CDATA[X]]></body>. Every other value is inserted as is.
            if ("attach".equalsIgnoreCase(k) || "body".equalsIgnoreCase(k)
            		 || "sign".equalsIgnoreCase(k)) {
                sb.append("<" + k + ">" + "<![CDATA[" + v + "]]></" + k + ">");
            }
            else {
                sb.append("<" + k + ">" + v + "</" + k + ">");
            }
        }
        sb.append("</xml>");
        return sb.toString();
    }


}
