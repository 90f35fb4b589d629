/*
 * Wraps an Apache HttpClient built with a fixed user agent and a socket factory that uses the
 * platform's default TLS for https. newInstance builds the client, and execute hands each request
 * straight to it. close shuts it and logs an IOException instead of throwing it. For an https
 * route the client calls connectSocket on the nested factory. That method connects the plain
 * socket, layers TLS over it, runs the handshake and checks the host name before the socket is
 * returned.
 */
package com.belvozo.sahibpunjabiradio.downloader.http;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP client with a given user agent, on Apache HttpClient. close() shuts its connections,
 * which also ends a response that is still being read.
 */
public final class AndroidHttpClient {

	private final CloseableHttpClient mClient;

	private AndroidHttpClient(CloseableHttpClient client) {
		mClient = client;
	}

	/**
	 * https goes through the platform's TLS: HttpClient's own SSLConnectionSocketFactory cannot
	 * load on Android, whose framework holds older classes of the same names.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent)
				.setSSLSocketFactory(new TlsSocketFactory()).build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			Log.e("AndroidHttpClient", "close failed", e);
		}
	}

	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// The plain socket connects first, within the given timeout. TLS is then layered on
			// with the host's name rather than its resolved address, so that name is what the
			// certificate is checked against.
			socket.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			// The final true makes closing the TLS socket also close the plain socket beneath it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			// The handshake must complete before getSession holds the peer's certificates for the
			// host-name check below.
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				// On a name mismatch the socket is closed before the throw, so no half-built
				// connection is left open.
				ssl.close();
				throw new SSLPeerUnverifiedException(target);
			}
			return ssl;
		}
	}
}
