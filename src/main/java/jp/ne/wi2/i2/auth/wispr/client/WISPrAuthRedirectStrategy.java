/*
 * Changes HttpClient's redirect handling for the WISPr flow. A response whose Location host is
 * outside the allowed domains, as an exact match or a subdomain, fails with ProtocolException. The
 * body of each checked response is parsed for WISPr gateway parameters. When parameters are found,
 * redirects stop being followed, and the caller reads them through getWispAccessGatewayParam. POST
 * requests are also redirectable.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import jp.ne.wi2.i2.auth.client.AuthHttpContext;
import jp.ne.wi2.i2.auth.wispr.bean.WISPAccesssGatewayParam;
import jp.ne.wi2.i2.auth.wispr.util.WISPrUtil;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * WISPr用のRedirectStrategy
 *
 */
public class WISPrAuthRedirectStrategy extends DefaultRedirectStrategy {

	/** 許可するリダイレクト先 */
	protected static final List<String> filterDomainList = Arrays.asList(
			"service.hotspot-auth.example",
			"service2.hotspot-auth.example",
			"carrier.example",
			"securelogin.hotspot-free.example"
			);

    /**
     * 有効なリダイレクト先か検証する
     * @param fqdn ドメイン
     * @return 妥当性
     */
    private boolean isAllowWISPrRedirect(String fqdn) {
    	
    	// URI.getHost() returns null for a relative Location such as "/login", so such redirects
    	// are refused.
    	if (fqdn == null) {
    		return false;
    	}
    	for (String filterDomain : filterDomainList){
    		// With the entry "service.hotspot-auth.example", the host
    		// "a.service.hotspot-auth.example" matches as a subdomain.
    		// "xservice.hotspot-auth.example" does not match, because the suffix test needs the
    		// leading dot.
    		if (fqdn.equals(filterDomain) || fqdn.endsWith("." + filterDomain)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /** レスポンスHTMLから取得したWISPAccessGatewayParam */
    private WISPAccesssGatewayParam wispAccessGatewayParam = null;
    
	@Override
	public boolean isRedirected(HttpRequest request, HttpResponse response,
			HttpContext context) throws ProtocolException {
		
		// The domain check runs whenever a Location header is present, even on a non-3xx status,
		// and before the parent looks at the status code.
		Header locationHeader = response.getFirstHeader("location");
        if (locationHeader != null) {
            try {
                URI location = new URI(locationHeader.getValue());
                String fqdn = location.getHost();
                if (!isAllowWISPrRedirect(fqdn)) {
                    throw new ProtocolException("redirect domain not allowed. domain: " + fqdn);
                }
            } catch (URISyntaxException e) {
                throw new ProtocolException("redirect domain Error " + e.getMessage());
            }
        }

        try {
			// Consumes the response body. On a read failure the value parsed from an earlier
			// response is cleared.
			wispAccessGatewayParam = WISPrUtil.parseHtml(EntityUtils.toString(response.getEntity()));
		} catch (IOException e) {
			wispAccessGatewayParam = null;
			e.printStackTrace();
		}

		// Redirects are followed only when no gateway parameters were found and the parent judges
		// the response a redirect. Found parameters stop the chain and stay stored for the caller.
		return (wispAccessGatewayParam == null) && super.isRedirected(request, response, context);
	}

	@Override
	protected boolean isRedirectable(String method) {
		
		// POST is accepted for redirects on top of the methods the parent allows.
		if(AuthHttpContext.HttpMethod.POST.name().equalsIgnoreCase(method)){
			return true;
		}
		return super.isRedirectable(method);
	}
	
	/**
	 * @return wispAccessGatewayParam
	 */
	public WISPAccesssGatewayParam getWispAccessGatewayParam() {
		// Returns the value from the most recent isRedirected call. It is null if that body held
		// no parameters or could not be read.
		return wispAccessGatewayParam;
	}
}
