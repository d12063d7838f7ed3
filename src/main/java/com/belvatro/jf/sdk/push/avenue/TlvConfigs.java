/*
 * Builds three lookup tables from the per-service TLV definitions in TlvConstants once, when the
 * class loads: field name to numeric code, code to name, and code to value type. Every table key
 * is the service id, a colon, then the name or code, so the same code can mean different fields in
 * different services. TlvMessage uses these lookups to turn named values into codes and back.
 */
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

    /**
     * An unknown name gives code 0, so TlvMessage.toTlvMap puts every unconfigured field under
     * code 0.
     */
    public final static short getCode(int serviceId, String key) {
        Short code = keyToCodeMap.get(serviceId + ":" + key);
        if(code==null)
            return 0;
        return code;
    }
    public final static String getKey(int serviceId, short code) {
        return codeToKeyMap.get(serviceId + ":" + code);
    }
    /**
     * Returns 0 for an unknown code; 0 matches no TYPE_ constant, so TlvMessage.fromTlvMap drops
     * such entries.
     */
    public final static int getType(int serviceId, short code){
        Integer type = codeToTypeMap.get(serviceId + ":" + code);
        if(type==null)
            return 0;
        else
            return type;
    }

    private static void initByServiceId(int serviceId, String[] tlvConfigs) {
        for (String config : tlvConfigs) {
            // Each entry is "code,name,type". For example, "5,platform,int" for service 1 stores
            // "1:platform"→5, "1:5"→platform and "1:5"→TYPE_INT. Any type text other than string,
            // int or stringlist becomes TYPE_BYTES.
            String[] fields = StringUtils.splitString(config, ",");
            keyToCodeMap.put(serviceId + ":" + fields[1], Short.valueOf(fields[0]));
            codeToKeyMap.put(serviceId + ":" + fields[0], fields[1]);
            codeToTypeMap.put(serviceId + ":" + fields[0],
                    fields[2].equalsIgnoreCase("string") ? TYPE_STRING
                            : fields[2].equalsIgnoreCase("int") ? TYPE_INT
                                    : fields[2].equalsIgnoreCase("stringlist") ? TYPE_STRINGLIST
                                            : TYPE_BYTES);
        }
    }

    private static void init() {
        for (int i = 0; i < TlvConstants.serviceMaps.length; i++) {
            Object[] serviceMap = TlvConstants.serviceMaps[i];
            initByServiceId((Integer) serviceMap[0], (String[]) serviceMap[1]);
        }
    }

    static {
        init();
    }
}
