/*
 * Relays the game's account, payment, configuration and upgrade requests to the GHome SDK and to
 * UpgradeUtility, and hands each reported result back to native code through the matching
 * AtlanStory.nativeRecvSnda method. All state is static and shared: the activity, the init flag
 * and the upgrade objects. Snda_SetActivity must run first, since it stores the activity that
 * every call passes and creates the upgrade objects. Snda_Initialize comes next, and every GHome
 * call except initialize does nothing while m_bSndaCoreInit is false, that is, until the
 * initialize callback reports code 0, and again after Snda_Destroy.
 */
package com.lannonor.AtlanStoryCH.Snda;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.LogUtil;
import com.nornetia.gameplus.upgrade.UpgradeUtility;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SndaManager 
{
	/**
	 * Set only by Snda_SetActivity; any call made before that passes null as the activity.
	 */
	private static AtlanStory m_Activity = null;
	public static SndaUpdateCallback m_SndaUpdateCallback = null;
	public static UpgradeUtility m_myUpgrade = null;
	
	private static String m_gameID = "";
	
	/**
	 * Written from the SDK callback, not from Snda_Initialize itself, so it stays false until the
	 * SDK answers.
	 */
	private static boolean m_bSndaCoreInit = false;
	
	
	public static void Snda_Initialize(String gameID)
    {
		m_gameID = gameID;
		
		GHome.getInstance().initialize(m_Activity, m_gameID, new IGHomeApi.Callback() 
		{
	    	@Override
			public void callback(int code, String message, Map<String, String> data) 
	    	{
	    		// Native code is told the result for every code, but only code 0 unlocks the other
	    		// calls; after a failure they stay no-ops until Snda_Initialize is called again
	    		// and succeeds.
	    		if (code == 0)
	    		{
	    			// success
	    			m_bSndaCoreInit = true;
	    		}
	    		
	    		AtlanStory.nativeRecvSndaInitialize(code, message);
    			
	    		LogUtil.LOG("Snda_Initialize");
	    		LogUtil.LOG("code : " + code);
	    		LogUtil.LOG("message + " + message);
			}
		});
    }
	
	public static void Snda_Login()
    {
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().login(m_Activity, new IGHomeApi.Callback() 
			{
				@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
		    		// Both values are read from the result map, but only whether each one arrived
		    		// is logged, never the value itself.
		    		String strUserID = data.get("userid");
					String strTicket = data.get("ticket");
		    		
		    		LogUtil.LOG("Snda_Login");
		    		LogUtil.LOG("code : " + code);
		    		LogUtil.LOG("message + " + message);
		    		LogUtil.LOG("userid received : " + (strUserID != null));
		    		LogUtil.LOG("ticket received : " + (strTicket != null));
	    		    
		    		// Nulls become empty strings, so the native side always receives non-null
		    		// strings.
		    		if(message == null)
		    			message = "";
		    		
		    		if(strUserID == null)
		    			strUserID = "";
		    		
		    		if(strTicket == null)
		    			strTicket = "";
		    		
		    		// The ticket goes before the user ID here, the reverse of the order in which
		    		// they are read above.
		    		AtlanStory.nativeRecvSndaLogin(code, message, strTicket, strUserID);
				}
			});
		}
    }
	
	public static void Snda_Logout()
    {
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().logout(m_Activity, new IGHomeApi.Callback() 
			{
		    	@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
		    		LogUtil.LOG("Snda_Logout");
		    		LogUtil.LOG("code : " + code);
		    		LogUtil.LOG("message + " + message);
		    		
		    		AtlanStory.nativeRecvSndaLogout(code, message == null ? "" : message);
				}
			});
		}
    }

	
	public static void Snda_Payment(String productID, String areaID, String orderID, String extend)
    {
		if(m_bSndaCoreInit)
		{
			// The SDK takes order, area, product and then extend, which is a different order from
			// this method's own parameters (product, area, order, extend).
			GHome.getInstance().pay(m_Activity, orderID, areaID, productID, extend, new IGHomeApi.Callback() 
			{
		    	@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
		    		LogUtil.LOG("Snda_Payment");
		    		LogUtil.LOG("payment code : " + code);
		    		LogUtil.LOG("payment msg : " + message);
		    		
		    		AtlanStory.nativeRecvSndaPay(code, message == null ? "" : message);
				}
			});
		}
    }
	
	public static void Snda_GetTicket(String appID, String areaID)
    {
		LogUtil.LOG("Snda_GetTicket");
		
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().getTicket(m_Activity, appID, areaID, new IGHomeApi.Callback()
			{
				@Override
				public void callback(int code, String message, Map<String, String> data) {
					// No code or message is logged here, and the ticket is logged only as a
					// present or missing flag.
					String strTicket = data.get("ticket");
					
					LogUtil.LOG("ticket received : " + (strTicket != null));
		    		
		    		if(message == null)
		    			message = "";
		    		
		    		if(strTicket == null)
		    			strTicket = "";
		    		
					AtlanStory.nativeRecvSndaGetTicket(code, message, strTicket);
				}
			});
		}
    }
	
	public static void Snda_LoginArea(String areaID)
    {
		LogUtil.LOG("Snda_LoginArea");
		
		// No callback is given, so nothing about this call is reported back to native code.
		if(m_bSndaCoreInit)
			GHome.getInstance().loginArea(m_Activity, areaID);
    }
	
	
	
	public static void Snda_GetProductConfiguration()
    {
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().getProductConfig(m_Activity, new IGHomeApi.Callback()
			{
				@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
					// The configuration arrives as one string under the "data" key and is passed
					// on unparsed; a missing key gives native code an empty string.
					String json = data.get("data");
					
					LogUtil.LOG("Snda_GetProductConfiguration");
		    		LogUtil.LOG("code : " + code);
		    		LogUtil.LOG("msg : " + message);
		    		LogUtil.LOG("data : " + data);
		    		
		    		if(message == null)
		    			message = "";
		    		
		    		if(json == null)
		    			json = "";
		    		
					AtlanStory.nativeRecvSndaGetProductConfiguration(code, message, json);
				}
			});
		}
    }
	
	public static void Snda_GetAreaConfiguration()
    {
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().getAreaConfig(m_Activity, new IGHomeApi.Callback()
			{
				@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
					// Handled the same way as the product configuration: the "data" string is
					// passed on unparsed.
					String json = data.get("data");
					
					LogUtil.LOG("Snda_GetAreaConfiguration");
		    		LogUtil.LOG("code : " + code);
		    		LogUtil.LOG("msg : " + message);
		    		LogUtil.LOG("data : " + data);
		    		
		    		if(message == null)
		    			message = "";
		    		
		    		if(json == null)
		    			json = "";
		    		
					AtlanStory.nativeRecvSndaGetAreaConfiguration(code, message, json);
				}
			});
		}
    }

	public static void Snda_Resume()
    {
		if(m_bSndaCoreInit)
			GHome.getInstance().resume(m_Activity);
    }

	public static void Snda_Pause()
    {
		if(m_bSndaCoreInit)
			GHome.getInstance().pause(m_Activity);
    }
	
	public static void Snda_Destroy()
    {
		LogUtil.LOG("Snda_Destory");
			
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().destroy(m_Activity);
			// Clearing the flag makes every later gated call a no-op until a new Snda_Initialize
			// succeeds.
			m_bSndaCoreInit = false;
		}
    }
	
	public static void Snda_ShowFloatIcon(boolean bShow)
    {
		 
		LogUtil.LOG("Snda_ShowFloatIcon");
		 
		if(m_bSndaCoreInit)
		{
			int align = 7;

	        GHome.getInstance().showFloatIcon(m_Activity, bShow, align);
		}
    }
	
	public static void Snda_DoExtend_LoginData(
			String strRoleID,
			String strRoleName, 
			String strRoleLevel, 
			int nZoneID, 
			String strZoneName)
    {
		LogUtil.LOG("Snda_DoExtend_LoginData");
		
		if(m_bSndaCoreInit)
		{
			// The role fields are packed into one JSON object, whose text is placed under "data"
			// in the params map, with "ucAction" naming the action.
			JSONObject jsonExData = new JSONObject();
			
			// A JSONException from any put is ignored, so the fields added before it are still
			// sent.
			try
			{
				jsonExData.put("roleId", strRoleID);
				jsonExData.put("roleName", strRoleName);
				jsonExData.put("roleLevel", strRoleLevel);
				jsonExData.put("zoneId", nZoneID);
				jsonExData.put("zoneName", strZoneName);
			}
			catch(JSONException e)
			{
			}
			
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("ucAction", "loginGameRole");
			params.put("data", jsonExData.toString());

			// The callback is empty, so the outcome of this extend call never reaches native code.
			GHome.getInstance().doExtend(m_Activity, 1003, params, new IGHomeApi.Callback() {
				
				@Override
				public void callback(int code, String message, Map<String, String> data) {
				}
			});
		}
    }
	
	public static void Snda_DoExtend_Pause()
    {
		if(m_bSndaCoreInit)
		{
			// Null params and an empty callback: nothing is sent with the request and nothing is
			// reported back.
			GHome.getInstance().doExtend(m_Activity, 1004, null, new IGHomeApi.Callback() {
				
				@Override
				public void callback(int code, String message, Map<String, String> data) {
				}
			});
		}
    }
	
	public static void Snda_DoExtend_Exit()
    {
		if(m_bSndaCoreInit)
		{
			GHome.getInstance().doExtend(m_Activity, 1005, null, new IGHomeApi.Callback() {
				
				@Override
				public void callback(int code, String message, Map<String, String> data) 
				{
					String json = data.get("data");
					
					LogUtil.LOG("Snda_GetAreaConfiguration");
		    		LogUtil.LOG("code : " + code);
		    		LogUtil.LOG("msg : " + message);
		    		LogUtil.LOG("data : " + data);
		    		
		    		if(json == null)
		    			json = "";
		    		
		    		if(message == null)
		    			message = "";
		    		
		    		// Only two codes are forwarded to native code, mapped to 0 for confirm and 1
		    		// for cancel; any other code returns without calling it.
		    		if(code == 0)
		    		{
		    			/* Confirm */
		    			AtlanStory.nativeRecvSndaDoExtendExit(0, message, json);
		    		}
		    		else if(code == (-10869616 + 3))
		    		{
		    			/* Cancel */
		    			AtlanStory.nativeRecvSndaDoExtendExit(1, message, json);
		    		}
				}
			});
		}
    }

	public static void Snda_SetActivity(AtlanStory activity)
    {
		// Each call creates new upgrade objects, so the previous instances are no longer used by
		// any method here.
		m_Activity = activity;
		
		m_myUpgrade = new UpgradeUtility();
		m_SndaUpdateCallback = new SndaUpdateCallback();
    }
	
	public static void Snda_CheckNetworkStatus()
    {
		// The upgrade methods below ignore m_bSndaCoreInit but dereference m_myUpgrade, so they
		// depend on Snda_SetActivity having run first.
		int nResult = m_myUpgrade.checkNetworkStatus(m_Activity, false);
		
		LogUtil.LOG("check network status : " + nResult);
		
		// The status is stored in the update callback as well as sent to native code, so the
		// callback holds it for later update runs.
		m_SndaUpdateCallback.setNetWorkStatus(nResult);
		
		LogUtil.LOG("check network status1 : " + nResult);
		
		AtlanStory.nativeRecvSndaCheckNetworkStatus(nResult);
    } 
	
	public static void Snda_CheckUpdateSDK()
    {
		// This call returns its result directly, which is sent straight to native code; the async
		// variant below reports through m_SndaUpdateCallback instead.
		int nResult = m_myUpgrade.InitUpgrade(m_Activity, 4000);
		
		LogUtil.LOG("check update sdk : " + nResult);
		
		AtlanStory.nativeRecvSndaCheckUpdateSDK(nResult);
    }
	
	public static void Snda_StartUpdate()
    {
		LogUtil.LOG("start update");
		
		// Progress and results go to m_SndaUpdateCallback; this method itself sends nothing to
		// native code.
		m_myUpgrade.startUpdate(m_SndaUpdateCallback);
    }
	
	public static void Snda_UpdateInitUpgradeAsync()
    {
		LogUtil.LOG("Snda_UpdateInitUpgradeAsync");
		
		m_myUpgrade.InitUpgradeAsync(m_Activity, m_SndaUpdateCallback);
    }
	
	public static void Snda_StopUpdate()
    {
		LogUtil.LOG("Snda_StopUpdate");
		
		m_myUpgrade.stopUpdate();
    }

}
