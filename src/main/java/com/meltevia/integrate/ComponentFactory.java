/*
 * Builds a registry from an XML asset that maps integer component types to class names, then
 * creates component objects from it by reflection with their no-argument constructors. init loads
 * the registry once, then initializes the lifecycle, user, pay, share, push, screenshot, voice,
 * ads and talk singletons in that fixed order. If the asset cannot be read, or it lists no plugin
 * entries, a built-in table of Simulate class names is filled. Lookups then use that table
 * instead. Both maps and the init flag live in one lazily created singleton.
 */
package com.meltevia.integrate;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.meltevia.integrate.component.PocketAdsComponent;
import com.meltevia.integrate.component.PocketLifecycleComponent;
import com.meltevia.integrate.component.PocketPayComponent;
import com.meltevia.integrate.component.PocketPushComponent;
import com.meltevia.integrate.component.PocketScreenShotComponent;
import com.meltevia.integrate.component.PocketShareComponent;
import com.meltevia.integrate.component.PocketTalkComponent;
import com.meltevia.integrate.component.PocketUserComponent;
import com.meltevia.integrate.component.PocketVoiceComponent;
import com.renlara.sdk.common.util.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ComponentFactory {
	/**
	 * Type to fully qualified class name, read from plugin_config.xml; whenever it holds any
	 * entry, it is the only table lookups consult.
	 */
	private final Map<Integer, String> supportedComponents = new HashMap<Integer, String>();
	/**
	 * Fallback table filled by setSupportTest, read only while supportedComponents is empty.
	 */
	private final Map<Integer, String> supportedTest = new HashMap<Integer, String>();
	/**
	 * Set at the start of loadComponentInfo rather than in init, so calling loadComponentInfo
	 * directly also makes a later init skip every component init.
	 */
	private boolean isComponentFactoryInit = false;
	
	public static ComponentFactory getInstance(){
		return Holder.INSTANCE;
	}
	/**
	 * The JVM initializes this nested class on the first getInstance call and only once, which
	 * gives one shared instance without explicit locking.
	 */
	private static class Holder {
		private static final ComponentFactory INSTANCE = new ComponentFactory();
	}

	private ComponentFactory() { }
	/**
	 * sdk的初始化方法
	 * @param context
	 */
	public void init(Context context){
		// Guards against repeated init calls, so the component singletons below are initialized at
		// most once.
		if(!isComponentFactoryInit) {
			loadComponentInfo(context,"plugin_config.xml");
			// 初始化sdk的生命周期等相关监听
			PocketLifecycleComponent.getInstance().init();
			PocketUserComponent.getInstance().init();
			//支付sdk初始化
			PocketPayComponent.getInstance().init();
			//分享组件初始化
			PocketShareComponent.getInstance().init(context);
			//推送组件初始化
			PocketPushComponent.getInstance().init(context);
			//截屏组件初始化
			PocketScreenShotComponent.getInstance().init();
			//语音通信初始化
			PocketVoiceComponent.getInstance().init(context);
			//广告sdk初始化
			PocketAdsComponent.getInstance().init();
			//聊天sdk初始化
			PocketTalkComponent.getInstance().init(context);
        }
	}

	/**
	 * 当前组件是否需要
	 * @param type
	 * @return
	 */
	private boolean isSupportComponent(int type){
		// An empty registry counts every type as supported, which lets getComponentName fall
		// through to the test table.
		return supportedComponents.isEmpty() || supportedComponents.containsKey(type);
	}
	
	/**
	 * 获取组件名称
	 * @param type
	 * @return
	 */
	private String getComponentName(int type){
		String name = null;
		if(isSupportComponent(type)){
			// Example: with an empty registry, type 1 resolves to SimulatePay, while type 5 yields
			// null because the test table has no key 5.
			if(supportedComponents.isEmpty()){
				name = supportedTest.get(type);
			}else{
				name = supportedComponents.get(type);
			}
		}
		return name;
	}
	/**
	 * Returns null when no class name is known for the type, the class cannot be loaded, or
	 * construction fails; exceptions are logged and not rethrown.
	 */
	public Object initComponent(int type) {
		Object instance = null;
		try {
			String name = getComponentName(type);
			if(name == null){
				Log.e("MelteviaSDK", "The config of channel is not support plugin type:" + type);
				return instance;
			}
			Class<?> localClass = Class.forName(name);
			instance = localClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
        return instance;
    }
	
	public void loadComponentInfo(Context context,String xmlFileName){
		isComponentFactoryInit = true;
		XmlPullParser xmlPullParser = Xml.newPullParser();
        AssetManager assetManager = context.getAssets();
        try (InputStream is = assetManager.open(xmlFileName)) {
            xmlPullParser.setInput(is, "utf-8");
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = xmlPullParser.getName();
                    if ("plugin".equals(tag)) {
                        // Attributes are read by position, not by name: the first must hold the
                        // class name and the second the numeric type. For example, plugin
                        // name="a.B" type="2" stores 2 to a.B; a non-numeric second attribute
                        // throws and ends parsing.
                        String component = xmlPullParser.getAttributeValue(0);
                        int compType = Integer.parseInt(xmlPullParser.getAttributeValue(1));
						Log.i("MelteviaSDK", "" + compType + "====>" + component);
                        // A repeated type overwrites the earlier class name.
                        supportedComponents.put(compType, component);
                    }
                }
                type = xmlPullParser.next();
            }
        } catch (Exception e) {
            Log.e("MelteviaSDK", "Exception ===> " + e);
            // If parsing fails after some plugins were stored, the test table is filled, but
            // lookups still use the partial registry because it is not empty.
            setSupportTest();
        }
        if (supportedComponents.isEmpty()) {
            setSupportTest();
        }
    }

	/**
	 * Only types 0, 1, 2, 3, 4, 6, 8 and 11 have simulated classes; any other type resolves to
	 * null in test mode.
	 */
	private void setSupportTest(){
		supportedTest.put(0, "com.meltevia.achive.SimulateUser");
		supportedTest.put(1, "com.meltevia.achive.SimulatePay");
		supportedTest.put(2, "com.meltevia.achive.SimulateShare");
		supportedTest.put(3, "com.meltevia.achive.SimulateLifecycle");
		supportedTest.put(4, "com.meltevia.achive.SimulatePush");
		supportedTest.put(6, "com.meltevia.achive.SimulateScreenShot");
		supportedTest.put(8, "com.meltevia.achive.SimulateAds");
		supportedTest.put(11, "com.meltevia.achive.SimulateActivities");
	}
}
