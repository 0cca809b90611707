/*
 * Exposes the plugin registry through the API: one handler lists every registered plugin along
 * with the array length, and the other unloads a plugin chosen by its id. Both work directly on
 * the static PluginsRegistry, without any entity managers.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.plugins.Plugin;
import com.zendavia.plugins.PluginsRegistry;

@InvokationController(name = "plugins")
public class PluginsInterface extends AbstractController {
    @InvokeHandler(name = "get_list")
    public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) {
        Plugin[] plugins = PluginsRegistry.getPlugins();
        
        response.addParam("plugins", plugins);
        // size equals the array length, so two registered plugins give a size of 2.
        response.addParam("size", plugins.length);
    }
    
    @InvokeHandler(name = "stop")
    public void stopAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        String pluginId = invoke.getString("pluginId");
        // An unknown id is rejected first, so unload is reached only for an id the registry
        // reported as registered.
        if(!PluginsRegistry.isRegisteredId(pluginId))
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        
        PluginsRegistry.unload(PluginsRegistry.getById(pluginId));
    }
}
