/*
 * A Service that puts itself in the foreground on creation and on every start, using the id and
 * notification supplied by XApplication, and hands start intents to plugins by their action.
 * Plugins live in a lazily created PluginHelper and are looked up by class; action plugins are
 * also kept in a map from action string to plugin. A plugin claims a start by returning true from
 * its onStartCommand, after which onStartCommand2 decides the return code. On destroy every
 * ServicePlugin is told the service is ending and the helper is emptied.
 */
package com.garbenor.compat;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class FocegroundService extends Service{

    /**
     * Created on the first registerPlugin; null means no plugin has been registered yet.
     */
    private PluginHelper<ServiceBsaePlugin> mPluginHelper;
    /**
     * Holds one plugin per action; created lazily by registerActionPlugin.
     */
    private HashMap<String, ServicePlugin> mActionServicePlugin;
    
    @Override
    public void onCreate() {
        startForeground(buildFocegroundId(), buildFocegroundNotification());
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on each start so the foreground notification is rebuilt from whatever
        // XApplication supplies at that moment.
        startForeground(buildFocegroundId(), buildFocegroundNotification());
        
        // When a plugin handles the intent, the return value comes from onStartCommand2, which
        // subclasses can override; otherwise the base Service result is used.
        if(handleAction(intent, flags, startId)){
            return onStartCommand2(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    public boolean handleAction(Intent intent,int flags,int startId){
        // Null intents, which the system can deliver when restarting a sticky service, and intents
        // without an action are never dispatched.
        if(intent != null){
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)){
                ServicePlugin sp = getActionPlugin(action);
                if(sp != null){
                    return sp.onStartCommand(intent, flags, startId);
                }
            }
        }
        return false;
    }
    
    public int onStartCommand2(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
    	// Passing true also removes the foreground notification.
    	stopForeground(true);
        super.onDestroy();
        if(mPluginHelper != null){
            // Plugins are notified after super.onDestroy and before the helper is cleared, so each
            // one still appears in getPlugins during its callback.
            for(ServicePlugin sp : getPlugins(ServicePlugin.class)){
                sp.onServiceDestory();
            }
            mPluginHelper.clear();
        }
    }
    
    public int buildFocegroundId(){
        return XApplication.getInstance().buildFocegroundId();
    }
    
    public Notification buildFocegroundNotification(){
        return XApplication.getInstance().buildFocegroundNotification();
    }
    
    public void registerPlugin(ServiceBsaePlugin plugin){
        
        if(mPluginHelper == null){
            mPluginHelper = new PluginHelper<>();
        }
        mPluginHelper.addManager(plugin);
        // Only ServicePlugin instances receive the back-reference to this service.
        if(plugin instanceof ServicePlugin){
        	((ServicePlugin) plugin).onAttachService(this);
        }
    }
    
    @SuppressWarnings("unchecked")
    public <T extends ServiceBsaePlugin> Collection<T> getPlugins(Class<T> cls){
        if(mPluginHelper == null){
            // An empty set lets callers iterate without a null check when nothing is registered.
            return Collections.emptySet();
        }
        return mPluginHelper.getManagers(cls);
    }
    
    public <T extends ServiceBsaePlugin> T get(Class<T> cls){
        // Returns the first match in the helper's iteration order, or null when none is registered
        // for the class.
        for(T t : getPlugins(cls)){
            return t;
        }
        return null;
    }
    
    public void registerActionPlugin(String action,ServicePlugin plugin){
        // A second registration for the same action throws and leaves the first plugin in place;
        // the check runs first, so a rejected plugin is never added to the helper.
        if(getActionPlugin(action) != null){
            throw new IllegalArgumentException("plugin has registed");
        }
        registerPlugin(plugin);
        if(mActionServicePlugin == null){
            mActionServicePlugin = new HashMap<>();
        }
        mActionServicePlugin.put(action, plugin);
    }
    
    public ServicePlugin getActionPlugin(String action){
        if(mActionServicePlugin != null){
            return mActionServicePlugin.get(action);
        }
        return null;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven by start intents.
        return null;
    }

}
