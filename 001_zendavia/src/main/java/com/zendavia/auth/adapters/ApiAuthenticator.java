/*
 * Authenticates API requesters by their API key. authenticate looks the requester up by id in the
 * inherited storage, falls back to a DAO search on the apiKey field, and passes the found record
 * to validateIdentity. Validation compares the keys and then, when server IP filtering is on, the
 * addresses. isAuthExpired decides expiry from the requester's last access time plus the inherited
 * session duration.
 */
package com.zendavia.auth.adapters;

import com.zendavia.auth.AuthResult;
import com.zendavia.auth.annotations.TargetIdentity;
import com.zendavia.config.readers.ConfigReaderException;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.utils.Registry;

import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Default API Authentication Adapter.
 * 
 *
 */
@TargetIdentity(identity=IRequester.class)
public class ApiAuthenticator extends AbstractAuthenticator<IRequester> {
	
	private static final Logger log = Logger.getLogger(ApiAuthenticator.class);
	
	/**
	 * Construct Adapter.
	 * 
	 * @throws InstantiationException
	 */
	public ApiAuthenticator() throws InstantiationException {
	}
	
	/**
	 * {@inheritDoc}
	 */
	public AuthResult<IRequester> authenticate(IRequester subject) {
		try {
			// The stored identity is tried first; only a miss goes to the persistence layer.
			IRequester identity = getStorage().get(subject.getId());
			if(identity == null) {
				log.info("Searching for identity in persistence provider...");
				identity = (IRequester) subject.getDAO().findOneBy("apiKey", subject.getApiKey());
			}
			return validateIdentity(identity, subject);
		} catch(Throwable e) {
			// Any exception, including a null subject or a null address under IP filtering, is
			// reported as a FAIL result instead of propagating.
			return new AuthResult(AuthResult.Status.FAIL);
		}
	}
	
	/**
	 * Validate identity with requested credentials.
	 * 
	 * @param record Requester found by key
	 * @param validatable Requester requested for authentication
	 * @return Authentication result
	 * @throws AuthenticatorException
	 * @throws ConfigReaderException
	 */
	private AuthResult<IRequester> validateIdentity(IRequester record, IRequester validatable) 
			throws AuthenticatorException, ConfigReaderException {
		if (record == null || validatable == null) {
			// A null record means no requester has that key, which gives INVALID_IDENTITY.
			return new AuthResult<IRequester>(AuthResult.Status.INVALID_IDENTITY, null);
		}
		// Objects.equals makes two null keys count as equal.
		if(!Objects.equals(record.getApiKey(), validatable.getApiKey())) {
			return new AuthResult<IRequester>(AuthResult.Status.INVALID_CREDENTIALS, null);
		}
		// An address mismatch is reported as INVALID_CREDENTIALS, the same status as a wrong key.
		if(Registry.getServerConfig().isIpFilteringOn() && 
				!validatable.getAddress().equals(record.getAddress())){
			return new AuthResult<IRequester>(AuthResult.Status.INVALID_CREDENTIALS, null);
		}
		return new AuthResult<IRequester>(AuthResult.Status.SUCCESS, record);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isAuthExpired(IRequester user) {
		// Expiry is inclusive: with last access 1000 ms and duration 500 ms, the session counts as
		// expired from time 1500 on.
		return user.getLastAccessTime() + getSessionDuration() <= new Date().getTime();
	}
}
