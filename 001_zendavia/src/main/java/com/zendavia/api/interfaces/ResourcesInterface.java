/*
 * Manages resource records through the API: listing them for one user or in full, fetching one by
 * id, and saving one from a nested map. saveAction is the only handler that writes. It resolves
 * the owner, then either loads the record named by id or, for a new record, refuses a duplicate
 * with the same address and API key before creating it. Addresses arrive as numbers and are mapped
 * to stored IP address entities through IPAddressManager. saveAction and getAction take the
 * concrete Response type, while the others take IResponse.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.api.annotations.ResponseDefinition;
import com.zendavia.api.annotations.ResponseError;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.io.response.Response;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.IPAddressManager;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.persistence.managers.ResourceManager;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@InvokationController(name = "resources")
public class ResourcesInterface  extends AbstractController {
    private static Logger log = Logger.getLogger(ResourcesInterface.class);   
    
    @InvokeHandler(name = "for_user")
    @ParametersList(params = {
        @Parameter(name = "user_id", type = Integer.class)
    })
    @ResponseDefinition(
        params = {
            @Parameter(name = "resources", type = List.class)
        },
        errors = {
            @ResponseError(code = ErrorCode.EXCEPTION_RECORD_NOT_EXISTS)
        }
    )
    public void forUserAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        // The id is read with a raw cast from getParam, so a value that is not an Integer fails
        // with ClassCastException instead of a request error.
        User user = ManagersFactory.getDefault().getForEntity(User.class).find((Integer)invoke.getParam("user_id"));
        if(user == null) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        
        // The resources come straight from the user entity rather than from a query.
        response.addParam("resources", user.getResources());
    }
      /*-------------------------------
    *           SAVE               *
    ---------------------------------    
    *       returns id           *
    -------------------------------*/  
    @InvokeHandler(name = "save")    
    public void saveAction(IRequester requester, InterfaceInvocation invoke, Response response) throws Throwable {
        Resource resource;
        // All input sits in a single map under "resource", with the keys user, id, address and
        // api_key; the unchecked cast requires the invocation to hold a map there.
        Map<String, Object> data = (Map<String, Object>)invoke.getParam("resource");
        
            // The owner must exist before any resource is looked up or created.
            User user = ManagersFactory.getDefault().getForEntity(User.class).find((Integer)data.get("user"));
            if (user == null) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            }
            
            // A non-null id means an update: the record must exist, and its key, address and owner
            // are replaced below.
            if(data.get("id") != null) {
                resource = ManagersFactory.getDefault().getForEntity(Resource.class).find((Integer)data.get("id"));
                if(resource == null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
                }
            } else { 
                // address is read as a Number and widened with longValue, so an Integer 42 and a
                // Long 42 both become 42L; a missing address fails here with NullPointerException.
                resource = ManagersFactory.getDefault()
                    .getManager(ResourceManager.class).findByAddressAndKey(((Number)data.get("address")).longValue(), (String)data.get("api_key"));
                // An existing record with the same address and key blocks creation with
                // EXCEPTION_RECORD_ALREADY_EXISTS.
                if(resource != null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS);
                }
                resource = new Resource();
            }
        
            resource.setApiKey((String)data.get("api_key"));
            // The numeric address is turned into an address entity by IPAddressManager rather than
            // stored as a raw number.
            resource.setAddress(ManagersFactory.getDefault().getManager(IPAddressManager.class).getByAddress(((Number)data.get("address")).longValue()));
            resource.setOwner(user);
            resource.save();
            // The saved record's id is returned, so a new resource hands back its generated id.
            response.addParam("resource_id", resource.getId());
        
    }
    
      /*-------------------------------
    *           GET               *
    ---------------------------------    
    *       returns resources           *
    -------------------------------*/
    @InvokeHandler(name = "get_list")
    public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        
        // All resources are listed without a filter, and count equals the list size.
        List<Resource> resources = ManagersFactory.getDefault().getForEntity(Resource.class).findAll();
        response.addParam("resources", resources);
        response.addParam("count", resources.size());
        
    } 
    
    @InvokeHandler(name = "get")
    public void getAction(IRequester requester, InterfaceInvocation invoke, Response response) throws Throwable {
        
        // The same raw Integer cast applies here, and the record is returned as an entity rather
        // than through a renderer.
        Resource resource = ManagersFactory.getDefault().getForEntity(Resource.class).find((Integer)invoke.getParam("resource_id"));
        if(resource == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        response.addParam("resource", resource);
        
    }    
    
}
