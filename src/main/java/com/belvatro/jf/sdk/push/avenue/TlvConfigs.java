package com.belvatro.jf.sdk.push.avenue;

import com.belvatro.jf.sdk.push.util.StringUtils;

import java.util.HashMap;

public class TlvConfigs {
    private static HashMap<String, Short> keyToCodeMap = new HashMap<String, Short>();
    private static HashMap<String, String> codeToKeyMap = new HashMap<String, String>();
    private static HashMap<String, Integer> codeToTypeMap = new HashMap<String, Integer>();

    public final static int TYPE_STRING=1;
    public final static int TYPE_INT=2;
    public final static int TYPE_BYTES=3;
    public final static int TYPE_STRINGLIST=4;

    public final static short getCode(int serviceId, String key) {
        Short o = keyToCodeMap.get(serviceId + ":" + key);
        if(o==null)
            return 0;
        return o;
    }
    public final static String getKey(int serviceId, short code) {
        String o = codeToKeyMap.get(serviceId + ":" + code);
        return o;
    }
    public final static int getType(int serviceId, short code){
        Integer o = codeToTypeMap.get(serviceId + ":" + code);
        if(o==null)
            return 0;
        else
            return o;
    }

    private static void initByServiceId(int serviceId, String[] tlvConfigs) {
        for (String config : tlvConfigs) {
            String[] sub = StringUtils.splitString(config, ",");
            keyToCodeMap.put(serviceId + ":" + sub[1], Short.valueOf(sub[0]));
            codeToKeyMap.put(serviceId + ":" + sub[0], sub[1]);
            codeToTypeMap.put(serviceId + ":" + sub[0],
                    sub[2].equalsIgnoreCase("string") ? TYPE_STRING
                            : sub[2].equalsIgnoreCase("int") ? TYPE_INT
                                    : sub[2].equalsIgnoreCase("stringlist") ? TYPE_STRINGLIST
                                            : TYPE_BYTES);
        }
    }

    private static void init() {
        for (int i = 0; i < TlvConstants.serviceMaps.length; i++) {
            Object[] oo = TlvConstants.serviceMaps[i];
            initByServiceId((Integer) oo[0], (String[]) oo[1]);
        }
    }

    static {
        init();
    }
}
