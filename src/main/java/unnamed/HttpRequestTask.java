/*
 * Sends one form-encoded request in the background and reports the outcome to a ScanRequest.
 * Callers set a listener and add parameters first, then call send, which builds a POST or GET and
 * starts the AsyncTask. fetch runs off the main thread and turns the response or exception into a
 * RequestResult. onPostExecute then runs on the main thread, checks the JSON "scan" field, and
 * passes the card and either null or an error to the listener. HTTPS goes through a client whose
 * https scheme uses TlsSocketFactory.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestTask extends AsyncTask
    {
    
        public HttpRequestTask(String url, HttpMethod method) {
            this.url = url;
            this.method = method;
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Allows 60000 ms for establishing the connection; this bounds only the connect step,
            // which fetch reports as CONNECTION_TIMEOUT.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            client = createSslClient(new DefaultHttpClient(httpParameters));
            request = null;
            listener = null;
        }
        
        public final void setListener(ScanRequest l){
            listener = l;
        }
        
        public final void addParam(String name, String value) {
            params.add(new BasicNameValuePair(name, value));
        }
        
        public final void send() {
            // POST puts params in the body; every other method appends them to the URL as a query
            // string.
            switch (method) {
            case POST:
                HttpPost post = new HttpPost(url);
                try {
                    post.setEntity(new UrlEncodedFormEntity(params));
                }
                catch (UnsupportedEncodingException e) {
                    Log.e("it.scanpay", "UnsupportedEncodingException exeption launch");
                }
                request = post;
                break;
            default:
                String u = url;
                if (!u.endsWith("?"))
                    u += "?";
                // For example, a url "base" with params a=1 and b="x y" gives "base?a=1&b=x+y".
                String data = URLEncodedUtils.format(params, "utf-8");
                HttpGet get = new HttpGet(u + data);
                request = get;
                break;
            }
            // An AsyncTask instance can be executed only once, so each send needs a new
            // HttpRequestTask.
            execute(new Void[0]);
        }
        
        private RequestResult fetch() {
            try {
                String response = EntityUtils.toString(client.execute(request).getEntity());
                RequestResult rs = new RequestResult(ErrorType.NONE_ERROR, response);
                return rs;
            } catch (ConnectTimeoutException e) {
                RequestResult rs = new RequestResult(ErrorType.CONNECTION_TIMEOUT, e.toString());
                return rs;
            } catch (ClientProtocolException e) {
                RequestResult rs = new RequestResult(ErrorType.CONNECTION_ERROR, e.toString());
                return rs;
            } catch (IOException e) {
                RequestResult rs = new RequestResult(ErrorType.CONNECTION_ERROR, e.toString());
                return rs;
            }
        }
        
        /**
         * Registers https on port 443 with a TlsSocketFactory built on a TLS context with default
         * key and trust managers, and browser-compatible host name checks. Then it wraps the same
         * connection manager and params in a new client, so the 60000 ms timeout is kept. Returns
         * null if any step throws.
         */
        private static HttpClient createSslClient(HttpClient client) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                // default trust managers: server certificates are verified
                ctx.init(null, null, null);
                SSLSocketFactory ssf = new TlsSocketFactory(ctx);
                ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                ClientConnectionManager ccm = client.getConnectionManager();
                SchemeRegistry sr = ccm.getSchemeRegistry();
                sr.register(new Scheme("https", ssf, 443));
                DefaultHttpClient ret = new DefaultHttpClient(ccm, client.getParams());
                return ret;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Replaces the raw body or exception text with a localized message: success yields null, a
         * body without "scan" equal to "success" (or one that is not valid JSON) yields
         * TOKEN_ERROR, and every transport failure, timeouts included, yields CONNECTION_ERROR.
         */
        protected final void onPostExecute(Object result) {
            RequestResult r = (RequestResult)result;
            if (listener != null)
            {
                RequestResult error;
                if (r.error.equals(ErrorType.NONE_ERROR)) {
                    // a successful response must report "scan": "success", otherwise the token was rejected
                    error = null;
                    try {
                        if (!new JSONObject(r.body).getString("scan").equals("success"))
                            error = new RequestResult(ErrorType.TOKEN_ERROR, LocalizedStrings.getInstance().get("Wrong Token"));
                    } catch (JSONException e) {
                        error = new RequestResult(ErrorType.TOKEN_ERROR, LocalizedStrings.getInstance().get("Wrong Token"));
                    }
                } else {
                    error = new RequestResult(ErrorType.CONNECTION_ERROR, LocalizedStrings.getInstance().get("Connection failed"));
                }
                // The callback goes to the listener field inside the ScanRequest, together with
                // that request's card.
                if (listener.listener != null)
                    listener.listener.onCardResult(listener.card, error);
            }
        }

        protected final Object doInBackground(Object aobj[]) {
            return fetch();
        }

        private String url;
        private HttpMethod method;
        private HttpUriRequest request;
        private HttpClient client;
        /**
         * Filled by addParam; send must come after all addParam calls, because params are encoded
         * only when send runs.
         */
        private List params = new LinkedList();
        private ScanRequest listener;
    
}
