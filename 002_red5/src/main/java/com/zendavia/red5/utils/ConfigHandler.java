/*
 * Holds the RMI and JMS connection settings as plain bean properties: two connection URIs, the JMS
 * user and password, and an RMI policy file path. Nothing is validated or defaulted, so each
 * getter returns null until its setter has run.
 */
package com.zendavia.red5.utils;

public class ConfigHandler
{

	private String rmiConnectionUri;

	public void setRmiConnectionUri(final String rmiConnectionUri)
	{
		this.rmiConnectionUri = rmiConnectionUri;
	}

	public void setJmsConnectionUri(final String jmsConnectionUri)
	{
		this.jmsConnectionUri = jmsConnectionUri;
	}

	private String jmsConnectionUri;

	private String jmsUser;

	private String jmsPassword;

	/**
	 * Only the path is stored; this class never opens or reads the file.
	 */
	private String rmiPolicyFile;

	public String getRmiConnectionUri()
	{
		return this.rmiConnectionUri;
	}

	public String getJmsConnectionUri()
	{
		return this.jmsConnectionUri;
	}

	public String getJmsUser()
	{
		return this.jmsUser;
	}

	public String getJmsPassword()
	{
		return this.jmsPassword;
	}

	public void setJmsUser(final String jmsUser)
	{
		this.jmsUser = jmsUser;
	}

	public void setJmsPassword(final String jmsPassword)
	{
		this.jmsPassword = jmsPassword;
	}

	public String getRmiPolicyFile()
	{
		return this.rmiPolicyFile;
	}

	public void setRmiPolicyFile(final String rmiPolicyFile)
	{
		this.rmiPolicyFile = rmiPolicyFile;
	}

}
