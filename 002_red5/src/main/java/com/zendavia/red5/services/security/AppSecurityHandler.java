/*
 * Decides whether the current Red5 connection may use shared objects, play or publish streams, or
 * call a service method. All shared-object checks go through one overloaded helper, which picks a
 * rule from the shared object's name: "chat" requires chat membership, "general" requires chat
 * ownership, and any other name is refused. Membership and ownership are asked of remote services
 * found over RMI. To do so, the connection's "sid" param is first mapped to a user id and "cid" is
 * read as the chat id. In the stream and shared-object checks, any exception is logged and turned
 * into a denial.
 */
package com.zendavia.red5.services.security;

import com.zendavia.red5.services.IServiceSecurityHandler;
import com.zendavia.red5.services.annotations.Method;
import com.zendavia.red5.services.interfaces.IService;
import com.zendavia.remoting.interfaces.ChatInterface;
import com.zendavia.remoting.interfaces.UsersInterface;

import java.rmi.Naming;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.so.ISharedObject;
import org.red5.server.api.so.ISharedObjectSecurity;
import org.red5.server.api.stream.IStreamPlaybackSecurity;
import org.red5.server.api.stream.IStreamPublishSecurity;

public class AppSecurityHandler implements IServiceSecurityHandler, IStreamPlaybackSecurity, IStreamPublishSecurity,
		ISharedObjectSecurity
{
	public enum SOOperation
	{
		DELETE, CREATE, WRITE, ACCESS
	};

	private static final Logger log = Logger.getLogger(AppSecurityHandler.class.getCanonicalName());

	/**
	 * Overload for operations that carry no key, such as access and send, which passes a null key.
	 */
	private boolean _isSOOperationAllowed(SOOperation operation, ISharedObject scope)
	{
		return this._isSOOperationAllowed(operation, scope, null);
	}

	private boolean _isSOOperationAllowed(SOOperation operation, ISharedObject scope, String key)
	{
		return this._isSOOperationAllowed(operation, scope, key, null);
	}

	/**
	 * Whatever the operation, the answer depends only on the shared object's name and the calling
	 * thread's connection.
	 */
	private boolean _isSOOperationAllowed(SOOperation operation, ISharedObject scope, String key, Object value)
	{
		try
		{
			switch (operation)
			{
			case DELETE:
			case CREATE:
			case WRITE:
			case ACCESS:
				// A name other than "chat" or "general" reaches the break and ends in the final
				// return false.
				if (scope.getName().equals("chat"))
				{
					// Red5.getConnectionLocal gives the connection bound to the calling thread, so
					// this check has to run on a thread that is serving a client.
					return this.isAllowed(Red5.getConnectionLocal());
				}
				else if (scope.getName().equals("general"))
				{
					return this.isOwner(Red5.getConnectionLocal());
				}
				break;
			default:
				return false;
			}
		}
		catch (Throwable e)
		{
			// в случае ошибки возвращаем false - в любой непонятной ситуации
			// доступ к операции запрещается
			this.log.error(e.getMessage(), e);
			return false;
		}
		return false;
	}

	// *** ISharedObjectSecurity interface methods ***
	@Override
	public boolean isSendAllowed(ISharedObject scope, String callback, List<?> parameters)
	{
		// отправка сообщений проверяется так же, как запись
		return this._isSOOperationAllowed(SOOperation.WRITE, scope);
	}

	/**
	 * Creation is not checked, but connecting to, writing to, deleting from and sending on the
	 * object still go through the name rule.
	 */
	@Override
	public boolean isCreationAllowed(IScope scope, String name, boolean persistent)
	{
		// для всех создавать shared object
		return true;
	}

	@Override
	public boolean isConnectionAllowed(ISharedObject scope)
	{
		return this._isSOOperationAllowed(SOOperation.ACCESS, scope);
	}

	@Override
	public boolean isWriteAllowed(ISharedObject scope, String key, Object value)
	{
		return this._isSOOperationAllowed(SOOperation.WRITE, scope, key, value);
	}

	@Override
	public boolean isDeleteAllowed(ISharedObject scope, String key)
	{
		return this._isSOOperationAllowed(SOOperation.DELETE, scope, key);
	}

	// *** IStreamPlaybackSecurity interface method ***
	@Override
	public boolean isPlaybackAllowed(IScope scope, String name, int start, int length, boolean flushPlaylist)
	{
		try
		{
			// Playback uses the same membership check as the "chat" shared object, and any lookup
			// or parse failure denies it.
			return this.isAllowed(Red5.getConnectionLocal());
		}
		catch (Throwable e)
		{
			this.log.error(e.getMessage(), e);
			return false;
		}
	}

	// *** IStreamPublishSecurity interface method ***
	@Override
	public boolean isPublishAllowed(IScope scope, String name, String mode)
	{
		try
		{
			return this.isAllowed(Red5.getConnectionLocal());
		}
		catch (Throwable e)
		{
			this.log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * A missing "sid" or "cid" becomes the string "null", which Integer.parseInt rejects with
	 * NumberFormatException. The exception propagates, and the callers catch it and deny.
	 */
	protected boolean isAllowed(IConnection conn) throws Throwable
	{
		Map<String, Object> conn_params = conn.getConnectParams();
		// The sid is resolved first, so an unknown sid throws before "cid" is read.
		Integer uid = this.getUidBySid(Integer.parseInt(String.valueOf(conn_params.get("sid"))));
		Integer cid = Integer.parseInt(String.valueOf(conn_params.get("cid")));
		if (cid == null)
		{
			this.log.info("Chat ID not given");
			throw new Exception();
		}
		// The chat service is looked up again on every call through the local RMI registry, and a
		// failed lookup throws to the caller.
		ChatInterface chat = (ChatInterface) Naming.lookup("//localhost:55239/ChatService");
		if (!chat.isAllowed(cid, uid))
		{
			this.log.info("User is not allowed");
			return false;
		}
		return true;
	}

	/**
	 * Reads the params the same way as isAllowed and returns the remote ownership answer without
	 * logging.
	 */
	protected boolean isOwner(IConnection conn) throws Throwable
	{
		Map<String, Object> conn_params = conn.getConnectParams();
		Integer uid = this.getUidBySid(Integer.parseInt(String.valueOf(conn_params.get("sid"))));
		Integer cid = Integer.parseInt(String.valueOf(conn_params.get("cid")));
		ChatInterface chat = (ChatInterface) Naming.lookup("//localhost:55239/ChatService");
		// Note the argument order: cid first, then uid.
		return chat.isOwner(cid, uid);
	}

	/**
	 * Unlike the other checks, this one catches nothing. Example: a PUBLISHER method (ordinal 1)
	 * passes only a client whose attribute is the Integer 1; a Long or String 1 fails equals.
	 */
	@Override
	public boolean isAllowed(IClient client, IService service, Method method)
	{
		// A method for ALL passes every client; any other only a client whose "restriction"
		// attribute equals the method's Restriction ordinal. Reordering Restriction changes which
		// clients pass.
		return method.restriction() == Restriction.ALL
				|| Integer.valueOf(method.restriction().ordinal()).equals(client.getAttribute("restriction"));
	}

	/*
	 * Получение UID пользователя по SID
	 */
	private Integer getUidBySid(Integer sid) throws Throwable
	{
		UsersInterface users = (UsersInterface) Naming.lookup("rmi://localhost:55239/UsersService");
		Integer uid = users.getUidBySid(sid);
		// Turning a null uid into an exception means callers receive either a real id or a throw,
		// never null.
		if (uid == null)
		{
			this.log.info("User ID not given");
			throw new Exception();
		}
		return uid;
	}
}
