/*
 * Keeps three static registries and routes each invocation by the key "interfaceId.action".
 * addController maps a controller's name to its instance and each annotated handler to
 * "name.action", while addAspect maps "feature.name" to an aspect class. invoke tries a handler
 * first, then an aspect, and turns every failure into an ExceptionWithCode. The maps are plain
 * HashMaps that the "api" bootstrap action fills before AccessibleApplication opens its server
 * socket, and requests only read them.
 */
package com.zendavia.api;

import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.response.Response;
import com.zendavia.persistence.entities.requesters.IRequester;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Routes each invocation to its controller handler or, failing that, to its feature aspect.
 */
public final class Dispatcher {

    private static final Logger log = Logger.getLogger(Dispatcher.class);
    /**
     * Keyed by the InvokationController name; a second controller with the same name replaces the
     * first.
     */
    private static final Map<String, Object> controllers = new HashMap<String, Object>();
    /**
     * Checked before the aspects, so a handler wins over an aspect registered under the same key.
     */
    private static final Map<String, Method> handlers = new HashMap<String, Method>();
    /**
     * Holds classes, not instances, because invoke builds a fresh aspect for every invocation and
     * its attributes never carry over between calls.
     */
    private static final Map<String, Class<?>> aspects = new HashMap<String, Class<?>>();

    private Dispatcher() {
    }

    public static void addController(Object controller) {
        // Throws NullPointerException for a class without @InvokationController, since
        // getAnnotation then returns null.
        String name = controller.getClass().getAnnotation(InvokationController.class).name();
        controllers.put(name, controller);
        // getMethods lists public methods only, inherited ones included, so a non-public handler
        // is never registered.
        for (Method method : controller.getClass().getMethods()) {
            InvokeHandler handler = method.getAnnotation(InvokeHandler.class);
            if (handler != null) {
                // Example: "sendMessageAction" loses its trailing "Action" to become
                // "sendMessage", then "send_Message", then "send_message". A leading capital gives
                // a leading underscore: "GetAction" becomes "_get".
                String action = handler.name().isEmpty()
                        ? method.getName().replaceAll("Action$", "").replaceAll("([A-Z])", "_$1").toLowerCase()
                        : handler.name();
                handlers.put(name + "." + action, method);
            }
        }
    }

    public static void addAspect(Class<?> aspect) {
        FeatureAspect names = aspect.getAnnotation(FeatureAspect.class);
        // Same "a.b" form as the invocation key, so the invocation's interface id must equal the
        // feature and its action the aspect name.
        aspects.put(names.feature() + "." + names.name(), aspect);
    }

    /**
     * Returns the response params, or throws the error code to answer with.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<String, Object> invoke(IRequester requester, InterfaceInvocation invocation) throws ExceptionWithCode {
        String key = invocation.getInterfaceId() + "." + invocation.getAction();
        try {
            if (handlers.containsKey(key)) {
                Response response = new Response();
                // Calls the handler on the controller registered under the interface id, with
                // arguments in the fixed order (requester, invocation, response); a handler with
                // another signature fails here and is answered as a processing error.
                handlers.get(key).invoke(controllers.get(invocation.getInterfaceId()), requester, invocation, response);
                return response.getParams();
            }
            if (aspects.containsKey(key)) {
                // Needs a no-argument constructor; a failure here is also caught below.
                AbstractFeatureAspect aspect = (AbstractFeatureAspect) aspects.get(key).getDeclaredConstructor().newInstance();
                aspect.setAttributes(invocation.getParams());
                InteractionResult result = aspect.interact(requester);
                // A null result is answered as an empty params map.
                return result == null ? new HashMap<String, Object>() : result.getAttributes();
            }
        } catch (Throwable e) {
            // Method.invoke wraps a handler's exception in InvocationTargetException; unwrapping
            // lets a handler's own ExceptionWithCode reach the client unchanged.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof ExceptionWithCode) {
                throw (ExceptionWithCode) cause;
            }
            // An InteractionException without a code falls through to the logged, generic
            // processing error.
            if (cause instanceof InteractionException && ((InteractionException) cause).getCode() != null) {
                throw new ExceptionWithCode(((InteractionException) cause).getCode());
            }
            log.error("Cannot process " + key, cause);
            throw new ExceptionWithCode(ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR);
        }
        // Reached only when neither map holds the key, so an unknown interface or action is
        // answered as a wrong request body.
        throw new ExceptionWithCode(ErrorCode.EXCEPTION_WRONG_REQUEST_BODY);
    }
}
