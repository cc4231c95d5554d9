/*
 * Makes Apache's SSL socket factory create its sockets from a given SSLContext instead of its own.
 * Both socket creation paths delegate to that context's socket factory, and the layered form wraps
 * an already connected socket for the given host and port.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory
    extends SSLSocketFactory {

    @Override
    public final Socket createSocket(Socket socket, String host, int port, 
            boolean autoClose) throws IOException {
        socket = sslContext.getSocketFactory().createSocket(socket, host, port,
            autoClose);
        return socket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        Socket socket = null;
        socket = sslContext.getSocketFactory().createSocket();
        return socket;
    }

    /**
     * Passes a null KeyStore to the parent constructor, and socket creation uses ctx, which is
     * assigned last.
     */
    public TlsSocketFactory(SSLContext ctx) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super((KeyStore) null);
        sslContext = SSLContext.getInstance("TLS");
        sslContext = ctx;
    }

    private SSLContext sslContext;
}
