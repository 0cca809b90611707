/*
 * Handles page requests: saving with an author check, removing, fetching for display or for
 * editing, and listing all pages. Pages are found either by their pageKey or by numeric id, and
 * key takes priority when both are present. Fetching a page that does not exist creates it on the
 * fly: getAction seeds the invocation's parameter map with defaults and calls saveAction, which
 * writes the new id back into that same invocation. editAction in turn relies on getAction doing
 * this before it reloads the page. A hidden page is only returned to the user whose id matches its
 * author.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.Locale;
import com.zendavia.persistence.entities.Page;
import com.zendavia.persistence.entities.PageStatus;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.IManagersFactory;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.RenderersFactory;
import com.zendavia.render.json.renderers.PageRenderer;
import com.zendavia.utils.Registry;

import java.util.List;

import org.apache.log4j.Logger;

@InvokationController(name = "pages")
public class PagesInterface extends AbstractController{
    /**
     * getAction uses this logger to trace each call and the rendered page it sends.
     */
    private static final Logger log = Logger.getLogger(PagesInterface.class);
    @InvokeHandler(name = "save")
    public void saveAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        IManagersFactory factory = ManagersFactory.getDefault();
        
            Page page;
            // With an id, the existing page is edited and must exist; without one, a fresh Page is
            // created and gets its id on save.
            if(invoke.hasParam("id")) {
                page = factory.getForEntity(Page.class).find(invoke.getInteger("id"));
                if(page == null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
                }
            } else {
                page = new Page();
            }
            // Every save requires user_id, and a request without it falls through to
            // EXCEPTION_INVALID_RECORD at the end.
            if(invoke.hasParam("user_id")) {
                User user = factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
                if(user == null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
                }
                // An existing page may only be saved by its author, while a new page has no author
                // yet and passes this check.
                if(page.getAuthor() != null && !page.getAuthor().getId().equals(user.getId())) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
                }
                Locale locale;
                
                // An explicit locale abbreviation must match a stored Locale; otherwise the
                // default abbreviation from the API server configuration is looked up.
                if(invoke.hasParam("locale")) {
                   //language check
                   locale = factory.getForEntity(Locale.class).findOneBy("abbr", invoke.getString("locale"));
                   if(locale == null) {
                       throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
                   }
                } else {
                    locale = factory.getForEntity(Locale.class)
                    .findOneBy("abbr", Registry.getApiServerConfig().getDefaultLocale());
                }
                page.setLocale(locale);
                
                // PageStatus.valueOf throws IllegalArgumentException for a status string that
                // names no constant, which aborts the save before anything is persisted.
                page.setStatus(PageStatus.valueOf(invoke.getString("status")));
                page.setPageKey(invoke.getString("key"));
                page.setAuthor(user);
                page.setTitle(invoke.getString("title"));
                page.setText(invoke.getString("Text"));
                page.save();
                
                // The generated id is written back into the invocation so that a caller sharing
                // it, such as getAction, can reload the page it just created.
                if(!invoke.hasParam("id")) {
                    invoke.addParam("id", page.getId());
                }
                response.addParam("page_id", page.getId());
            } else {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);
            }
    }
    
    
    @InvokeHandler(name = "remove")
    @ParametersList(params = {    
        @Parameter(name = "key", type = String.class, optionality = true),
        @Parameter(name = "id", type = Integer.class, optionality = true),
        @Parameter(name = "user_id", type = Integer.class, optionality = false)
    })
    public void removeAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        IManagersFactory factory = ManagersFactory.getDefault();
        
            Page page;
            // A key lookup wins over an id lookup when both parameters are present.
            if(invoke.hasParam("key")) {
                page = factory.getForEntity(Page.class).findOneBy("pageKey", invoke.getString("key"));
            } else {
                 page = factory.getForEntity(Page.class).find(invoke.getInteger("id"));
            }
            if(page == null) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            }
            
            // Only the author may remove a page, and the author's id is compared with user_id by
            // equals, so the boxed Integers compare by value.
            if(!page.getAuthor().getId().equals(invoke.getInteger("user_id"))) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
            }
            page.remove();
                
    }
    
    @InvokeHandler(name = "get")
    public void getAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        log.warn("called");
        IManagersFactory factory = ManagersFactory.getDefault();
        
            // The requesting user must exist even when the page is visible.
            User user = factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
            if(user == null) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            }
            
            Page page;
            if(invoke.hasParam("key")) {
                page = factory.getForEntity(Page.class).findOneBy("pageKey", invoke.getString("key"));
            } else {
                 page = factory.getForEntity(Page.class).find(invoke.getInteger("id"));
            }
            // A missing page is created with defaults: hidden status, empty title and text, and
            // key "0" when the caller gave no key. saveAction reads these from the shared
            // parameter map, and because no locale parameter is added here, it uses the configured
            // default locale unless the request already carried one.
            if(page == null) {
                invoke.getParams().put("locate", "en");
                invoke.getParams().put("status", PageStatus.HIDDEN);
                invoke.getParams().put("title", "");
                invoke.getParams().put("Text","");
                if(!invoke.hasParam("key"))  {
                    invoke.getParams().put("key", "0");
                }
                // If the request named an id that matched no page, saveAction looks it up again
                // and throws the not-exists error; otherwise it stores the new id under "id" for
                // the reload below.
                saveAction(requester, invoke, response);
                page = ManagersFactory.getDefault().getForEntity(Page.class).find(invoke.getInteger("id"));
                if(page == null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR);
                }
            }
            // Hidden pages are visible only to their author, and visible pages skip this check. A
            // page created above is hidden and authored by user_id, so it passes.
            if(page.getStatus().equals(PageStatus.HIDDEN)) {
                if(!page.getAuthor().getId()
                     .equals(invoke.getInteger("user_id"))){
                    throw new RequestProcessingException(ErrorCode.
                         EXCEPTION_ACCESS_DENIED);   
                }
            }
            // The page goes out as a PageRenderer rendering rather than as the raw entity, and
            // that rendered value is then logged.
            response.addParam("page", RenderersFactory.getDefault()
                    .getRenderer(PageRenderer.class).render(page));
            log.warn("sended:"+response.getParam("page"));
                   
    }

    @InvokeHandler(name = "edit")
    public void editAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {      
        IManagersFactory factory = ManagersFactory.getDefault();
        
            User user = factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
            if(user == null) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            }
            
            Page page;
            if(invoke.hasParam("key")) {
                page = factory.getForEntity(Page.class).findOneBy("pageKey", invoke.getString("key"));
            } else {
                 page = factory.getForEntity(Page.class).find(invoke.getInteger("id"));
            }
            // When the page is absent, getAction creates it and also adds a rendered page to the
            // response; this method then reloads the entity.
            if(page == null) {
                getAction( requester, invoke, response);
            }
            if(page == null) {
                // saveAction puts the new id into the invocation when it creates the page, so the
                // page is reloaded by id; the key lookup is used only when no id is present.
                if(invoke.hasParam("id")) {
                    page = ManagersFactory.getDefault().getForEntity(Page.class).find(invoke.getInteger("id"));
                } else 
                    page = factory.getForEntity(Page.class).findOneBy("pageKey", invoke.getString("key")); 
                if(page == null) {
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR);
                }
            }
            // This applies the same rule as getAction: a hidden page is refused to anyone but its
            // author.
            if(page.getStatus().equals(PageStatus.HIDDEN)
                    && !page.getAuthor().getId().equals(invoke.getInteger("user_id"))) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
            }
            PageRenderer render = RenderersFactory.getDefault().getRenderer(PageRenderer.class);
            // The edit view is built with renderEdit and wrapped by renderValue, whereas getAction
            // uses render.
            response.addParam("page", render.renderValue(render.renderEdit(page)));
    }
    
    @InvokeHandler(name = "get_list")
    public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        // Every page is returned with no author or status filter, and a null result from findAll
        // raises ExceptionWithCode rather than RequestProcessingException.
        List<Page> pages = ManagersFactory.getDefault().getForEntity(Page.class).findAll();
        if(pages == null) {
            throw new ExceptionWithCode(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        
        response.addParam("pages", pages);
        
    }
}
