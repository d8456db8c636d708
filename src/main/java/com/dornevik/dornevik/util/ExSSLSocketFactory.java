/*
 * Apache SSLSocketFactory whose sockets come from its own SSLContext. That context is either a TLS
 * context built from a trust store, with default-algorithm trust managers and no key managers, or
 * a context passed in. createSocket over an existing socket layers TLS on it and checks the host
 * name, and the no-argument form returns an unconnected socket.
 */
package com.dornevik.dornevik.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ExSSLSocketFactory extends SSLSocketFactory
{

	/**
	 * Set before any constructor body runs, and the SSLContext constructor replaces it. A
	 * getInstance failure here is why both constructors declare NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public ExSSLSocketFactory(KeyStore truststore) throws 
	NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
	{
		super(truststore);

		// The sockets trust the given store, as the base class does.
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(truststore);
		sslContext.init(null, trustManagers.getTrustManagers(), null);
	}
	
	public ExSSLSocketFactory(SSLContext sslContext) throws KeyManagementException, 
	NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException 
	{
		// The cast selects the KeyStore base constructor, while sockets still come from the given
		// context.
		super((KeyStore) null);
		this.sslContext = sslContext;
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
			port, autoClose);
		// A socket layered over a proxy tunnel is checked against the host, as the base class does.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException 
	{
		return sslContext.getSocketFactory().createSocket();
	}
}
