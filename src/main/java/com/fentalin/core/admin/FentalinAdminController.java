/*
 * Serves an authenticated HTML admin page showing cache contents and controls, the registered REST
 * resources and the JVM system properties. handleRequestInternal tags the request with the realm,
 * use-case name and request id, then authenticates through the realm. A failed or null
 * authentication is turned into the response's error ModelAndView. Otherwise, unless a subclass's
 * handleRequestDirectly claims the request, it writes header, content and footer straight to the
 * response writer and returns null so no view is rendered. The header's menu is built from every
 * AdminController bean whose bean name starts with "/", and afterPropertiesSet must pass (cache
 * bean and realm injected) before any of this runs.
 */
package com.fentalin.core.admin;

import com.fentalin.core.cache.CacheBean;
import com.fentalin.core.delegates.FentalinDelegate;
import com.fentalin.core.exception.unchecked.Http403Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.realm.FentalinPrincipal;
import com.fentalin.core.realm.Realm;
import com.fentalin.core.reflection.FentalinReflectionBean;
import com.fentalin.core.spring.controller.FentalinController;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.util.HtmlUtils;

/**
 * Admin console rendering an HTML page with cache information, the registered
 * resources and the system properties.
 */


public class FentalinAdminController extends AbstractController implements AdminController, InitializingBean {

	/**
	 * Image embedded as a data URI so the page needs no separate image request; getMenuLinks
	 * places it in the left cell of the page banner.
	 */
	private static final String LOGO = "<img width=\"326\" height=\"125\" title=\"\" alt=\"Fentalin Logo\" src=\"data:image/gif;base64,R0lGODlhRgF9AOf/AAABAAACAAEEAAIFAQQHAgUIBAcJBQgLBwoMCAsNCgwPCw4QDA8RDhETEBMUEhQVExUWFBYA/xYYFRsA/xcZFgAK/xobGQAM/xscGgAO/xwdGwIQ/x0fHB4gHiEiICIkISQlIyUnJCYoJigpJxgZ/ykrKBwa/yosKQAk/yAb/ywtKwMl/y0uLCMd/y4vLTAyLzIzMTM1Miwj/i4k/zEl/zY4NSAs/zg6NyMt/zo7OSYu/zw9Oz0/PDwt/j5APT9BPi8z/zM0/zU1/yU7/0RGQ0ZIRUhJRz07/0lLSDVC/01PTE5QTU9RTkdC/0lD/1FTUEFJ/1RWU1BJ/1dZVkhO/0tP/1pcWVxeW1lQ/15gXVBU/1NV/2FiYFRW/2BW/mRmY1ha/2doZltd/2hqZ2dd/l9h/2ttamJj/21vbG9xbmVn/3J0cWdp/2lq/3Z4dWxu/3d5dm5w/3l7eG9x/3t9enly/nN2/36AfXZ4/4GDgH55/oSGg3p+/4aIhYiKh4WB/4qMiX6E/4yOi4CG/46QjYmH/4qI/5CSj4uJ/4WM/5OVko2N/o+P/5aYlZGR/5ial5iR/pOW/5yem5WY/56gnZyZ/p6a/6GjoJ+b/5me/6SmoqCg/qaopaKh/6Oi/6iqp6qsqaqk/ayuq6ao/66wraiq/66r/rGzr7Ct/7Gu/7S2s6yx/7a4tbKz/ri6t7S0/7W2/7q8uLe3/7u9ury4/r2/vLi8/77BvcHDv8LEwcC//sTGw8HB/8PD/8fJxsnE/cTH/srMyMbJ/8fK/87Qzc3M/tDSz9DP/9XQ/dPV0tHU/9fZ1dPW/9TX/9nb19rc2drZ/tva/9ze29zb/97g3d/i3uPe/eLk4d/i/+Tm4+Hl/+Xn5Ofm/ufp5ujq5+nr6Onp/+vt6u/r/e3v6+vv/+7w7e/x7u3x//Dy7+7y//Hz8PHy/fL08fP18vP0//X1//T38/b2//b49Pf59vr4/Pj69/n7+Pz6/vr8+f37//v9+v78//n///z/+/7//P///yH+EUNyZWF0ZWQgd2l0aCBHSU1QACH5BAEKAP8ALAAAAABGAX0AAAj+AP0JHEiwoMGDCBMqXMiwocOHECNKnEixosWLGDNq3Mixo8ePIEOKHEmypMmTKFOqXMmypcuXMGPKnEmzps2bOHPq3Mmzp8+fQIMKHUq0qNGjSJMqtclvqdOnUP019ZfvlZ0zYrKKYYO1jB5d76RGHUtW51R/zCwV4tPGSYoIcOPKlZtilNiyePO+hGbnyNy/gP+GOqu3sOGQ+4AFCcy48QVuhyNL1sjPUuPLETZoviC3zd3JoEM35LYCM+OCc02JXs26YFNTpgMXOssPUgRoyJBhI9e6N+im67DEDhyoYCFeUwn7Xp63Ka+3wwEXJ/jHNfPrePclis6YTUExBnn+Yx//NBL3xk7eqXfyWSAm8vCR8uN2PnZ7fq96xN9ftEx90wYJkRl/BAIFDmYXpNCDHaOsYkopqKAyih06bMDZXAbBVeCGPPHDR2MbrKIQYeu84sWFGUbA4Yo5bcGYEOJFhA0UEUwnUGkqsqgjTU4AtgJkykFEjoB/tbfjkSvR8BcNvAX5UFP3vOIXQccgKdo4zlSzTTjqzPPTBnOJkY5HhDlpZVndCMJCAGy26eabBCCwgAMUaPBBCCe8sANLF8Zly5n8VRPMJ3dYYQUcxBRkjyo1vOnoo5CyqQifc/0J6Hj6oIMEpAVtE+mnoKpDqVyWXkqWKDwYYIAF+qgTBUH+zuSRAwYE1EqAAQR8WlA1oPbq6DYt9QlXqaYqFU4fLDzgaAgMBEAAESMY4KujexLE67S+OuMSmHLRUmxSe/DQLLbkckDEGILAs6sE0kYaghI5jCBBro/K0c5L3MblGVDywDACD2h8861AcJA77QvjQETKo9oaJE83y+yiikxEymXNT9k4SsfAAm1qcKRfRJSxowR42RMif2Hh0zWQhsxxOR+0+QIP9GJLgC8SxeyoDz/dA51c2Jg5EzufXsKxQM7U0I1A80hThAIL3KDIpwuoG9ETkFYD1CJ/6WFkTTB8asHRDHEQqQsTUQKpA0DxQ0++cG2AjU5qi022QsZ86jL+RO1EioRQevyVAjgCCd0SD59acbdCoHzKSUT6QBDpMkIpE1gQmYRF08iQXrG4QvB8mjBEeURKgVBN2cEYDdHQ9EKkMXy+kAaQShARLpH6ICrq5FxmyT78GF5S35A2ILtCjUBKwL0P2QNpHuYYdU/FgV1gydcohRApFzwsEcvxBTkTqdYQIe5oLkkVY5qNIslTzvvwvy/NtCGAP1AJkJoRUemO4iyfP6UQVmCuJzyHJAMUlPNHNSRxBQt87FGxA18aIoUPiHjKUbhYSlOKQb3AFAN7ERnBA7G1tONxAVIGsMdDvPEoSQTFHuxoyDHagAMBymUaGMnbCKflQvCZjWT+JmOIKh5lgKDow4EuuMTuFkIORjCmEPewyBh26Ct5yG4WJ3iCDyLFioZEAVKzCEqj3mQABSAggdbxRzqUBJgNwKIi8/ghFSElCtktzFdWQ8g4dPYogZVkCm063UT0McbiMdGGcVFGARGCj0KOsAGCCMbo/BG9z13LVxyoB0KG+ClvWEQRLwilKLlwkEs6a4kPiUUDQMUBhkCDMRuI4iIPsoZZVFIg6liGK0BFgEbYryDJINcYDgIIUClgkhAphyYi5bBHabIh1XAFHz9VBIbwg0bV+9MsH8KESLXyl7sy2C4KkgNQ2W4h8FChQOwBj2DcAFT+G4gc3YSOhviCXA3+Wwg2LsMIEFJEDpAaGzgLgg6DCdQf5UAAqG7QEDMYAAFmbFev9CeQcSgAUnlUiAjbxARRRCoNDWlKHC6DCn9KZIqPKsdADfIxxXGiV2h4iEIN9gKBAFJ5DUkem05Qwlo8ynMOcdvPAiOGKGpkAY9yxUoJ+kA09KqHDhHFEyTqKwNs8VPDXEg33CSHgeiDqgG4g0QCd5kkmNQhwXjUOZc6kBPO0VFKqIgz+kAEHvDgB8raYTgWog8JtCkGVhQIO2rGJlSG1Bam4QVGtjHTNyWDrQR565skkCiNEIOKD1gIO/IagIIs41G3fMg7EDmXC+yjIu1oHBErCFl/vFOykur+iF93CAHWlvJNLrvGKknGvIiwMS6/lUs/J4IPsLZJA36E7CFAZYxq6BBURQitRqblB9oREaoDccbrHIWGLz7qBTGcCA7mEgfY/OV6EpkHpLLRWn/gw2OiE8j8ItWAYHyEc6C6VzLcMC44eeAFMThBf6eliYsENwJx8AcZAMONbQpkDY8CRHv9cQpf7VUgpnxTSO4IKgkTpB5bhS0lMHLgNvCDHDZMMESI9ijDLnXAkAJFpx5VP5BAOFI1aIQ6DeLdB2qgEezQRy30gREc6aspTpxLCjTnEP69aQ0TrtunfGkQ67opqx+R3KOIYFuEqGOE1ezIgVXsj5HO5Y0Ouef+ozzZXgd+6psGKeebPgGSXRBRuglRx0axNYKP6GAucxhI7+byh0VekGQTnhqonoCQ5b4pnh15rZtqsGOHoMOTnzIAKboRXo40RYB8IEgP5qIyhlwiUhtr73YjFVOEmMNRJfiInd/Es4pEymgiwcRfdEEQ1cllA2c1bpvI11rCOmpSCkHqm/rgEbAy4JkUeRQCVBoSflhDgBcoCC/+crGFwNhNE/ZopF61kKu6yQBE1og93OwmaViEEI/CwELGUY16U1siLgpTQfbxlyqERWgUiBS02XqCSBlg4AiZoKNUoJFxfHsKFwFBvBViSjhMhBk2JFxBDhwBGmgcIRKHVKr+DxLEzzXWUSNmyC0glc+KKBxOGZXIZyeOEA6zqasQaUqP5rKIg3gBMGU4LULM8ClSGKQRHIDz3SjhgEgx4CEYeFTMJVLwRzHUIjGAFAIeuytH3lwisPjLBdYRJFoEZkwICTF9QzACDig7AAc9Wi6qHqmrN+QRJOuyRNT8KGJT5OSO+oAV7pAHLqzJUQhAdlDfAZhXIGTbgImG0PY8rRsw+2jO6GavavGQcjjKACWkSNMfBYGLqP1jCFhD6IPqjzb8ZQP0CBI5jDyXTijkE9iaQj2P5o0eg+oREbHCowSBcIfM/FHVqsgeRvg3iTSlE4BR7EFGwRjwKMR8nyIAGo/+9oNpKf4hGW6TUiUibDYJ4iIV/hiVcy6QVwCmDl8bLWOyrZAvZ3/qA5tnpOQ9ESUkVSKXBSk1hRHt4HWgUmAR0RTkUAWAsWQIkW+MIQX0QHGdowp+RzbTYl8UcXhuMn4QMVuOkgMcsQtR1ysWl4D+cAxDJRdVEiSQx0/+1A1PsAQ0qARjsHuyM2u9gn8PAVYeyBBExgqRwnUcAQo78CkIoHcjIhDvQFaAMVwGwQ/jZRqQkA8TZhD+1ysncBH6x3kLIQ8vdS+5wEwgYQ6CwARF4Aa1cAtseAs42BDiAAkcJxfwFyT54B/DsQXrcIUDoVq9gnMQcU8qgD+O0gCXMA7+JSdY1xAGbcI8jwICq1cT8/EHmGEH8QeBw9ECzDAQDmYlhwBp/mAPrEB003IFleYPnHAFV0BRBpEF08IAPmAFTxA2jsI8N8YmIeBiMtEU74CJgbEBvCB0BOE2fvEfVSAM/zYwldYNXyBRD4UrI6QAD9AAJ7dWBbFbb8U80nACKmAEFzgTU9EJcBMYbWCFUegPP/cfcXEBVfBxZ1UgX4YBGoCNsGU6BzGGsNUTU3EPiEB71WMXQbIP04BN6lhaOiAGhUALwngk9lePvpJZBoF9cxRXTEEQ4AALdrAYmNECcwAkhTMQ0OCLjJECxXgeG6ADbJAJtsALvNBtnBgfDen+kG/yAXI0An5wEIC3Q6coE++ACltQQ7GRAoEQJOsADbTAB/7YGEGwDtjghAUZFy2ABYzQkkyGHTFJRbciUQSwACowTv7wCYSQELMQAAjwBI3ACTcVKVkpJyxAjT+wky6xD+/ADK4XHRswClbYFG6DDG1AWpdxBFP4lJiBA23wCtzwDgvZiVBxlSPUB/JgD/YgD0rAAzyIELUgD+kmECwEdz8QBoKgCs7ADu0gD/VgD5npEmeBDZlwBlUQBOMYG21QlfnwB34pmBFQm+q4AU5QCMVgjmlkGMQgccEgD/NQnMZ5nMh5nHCZEUpIE8nxCkJgIU9ZBZs4EOvAB69pm6X+hZuCeQHeeQEbsAJlEAmLYAqQ8Y5J8Y3YkRzAEAhSwJ0IEgeQ8Q6rEAhb0ALamZ/6+Rc4UAaWAA2/yYcdQRjgIAy0EAlzgJ8FeQE04AWF0Am6UAptkJT7qY4X4J4rWKHr6ASLAAvAgA2+KaAZsQ7FwAhOAJ+YsQFJEAedwAzcUAp/pqH7SQMFsQ7MgAlbkAIo+pQXgANY4AnAUAhiwAguORR6mQ/0QA/3IIyK+RPJQQ54aJsXMASIsAgaKaNYSgNDsAI7iqV/oQNlYArkcA9kWqZmuqRNWm3+EA1C0CcrQAalkIxOQRjFUJL1kSA6uo5euqd82qe3mSBS4AVxgBz+6AkS0JAE8ycGE/iSRNEU+1AMbUAD2emnjUGhlHqpmLoBtpemEbEOtOAJneAJkcCAplEFdpAIlpAJgXAGR7ACKaAZG5ACrwqrsgqrG9ACSdAGD5oKzLCQAYqCCcEMwoGpCBKeZxAKgUmsynqpF4AMCSF7wgAJW9ADK9ACLbACK0ADNHCt2aqt3Dqpy7qOKcCtOOAFmPALx2AN3LCu0VAMwiAMvwAM7/qu8SoMvGALtAALJlqt2lqtLQCu4RqwArusoXaO+yAMYtClA7uwDNuwDhuwBWsQ60CqD1uxFnuxGOunzhoec5ixHvuxIBuyROWrAmFmInuyKJuyFssHJCv+EAqqsjAbszKrnxvQA2LAB5GQCZ0QCXZQCIRjJhk6s0I7tCH7nd65ATQgBFJwBnMQB3OgB4EwCuf5qwshBUR7tVhrsRcQBJAQI1SrEcAAsFk7tmQrOEJwBEewBZGADOSgHm77tnAbt4jJqCXRFMowB0fgBIhQDNEQDdggDCJZtst6qyuAAzjQr4V7uDiQBJaKsimAAzrQAz2guJKrA5R7BG0QCsLgt1VpFMLzDrrwB0lgrS0gq7JKA1fanQqbsbcaBGwQCa+Qr68AC7DAC1PLENbAC/kKC69gCWSgAy+7p686rqU7vC2gA14ACbNLC/j6CqMQqrQADZ3LeochPOLWgAqQwAiJ0AZH8K+0igOm2rgqeyG36gRzwAiegAycGhHv8AqM8L5xIASzaqv0ayH0C56x2gNboAeIwAih0DohdYXiQJAP+50WYrRGmwI6cAZ/AAviUBbr21qPGrTKugFYgArT+6wiyhxTQQ4fQqkbgANBIAROYAewgA1z+5EbjCTgEAmj9nrZarj9SgOHSwPYSsOIS8M6UAWLsJK8wLYIEcErPB70IAypIKqoAMAYIcRD3MRO/MRQHMVSPMVUXMVWfMVYnMVavMVc3MVe/MVgHMZiXBABAQA7\"/>";

	private static final Logger log = LoggerFactory.getLogger(FentalinAdminController.class);
	
	/**
	 * Source of the session cache whose CacheManager supplies the cache names, statistics, key
	 * search and clear-all used by renderCacheInfo.
	 */
	private CacheBean fentalinCacheBean;

	/**
	 * Authenticates every admin request and is also attached to the request before authentication
	 * runs.
	 */
	private Realm realm;
	
	// HTML listing of the cached beans, shown in the 'List of cached beans' section.
	private String cachedBeansList;
	
	public CacheBean getFentalinCacheBean() {
		return fentalinCacheBean;
	}

	public void setFentalinCacheBean(CacheBean fentalinCacheBean) {
		this.fentalinCacheBean = fentalinCacheBean;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}
	
	public String getCachedBeansList() {
		return cachedBeansList;
	}

	public void setCachedBeansList(String cachedBeansList) {
		this.cachedBeansList = cachedBeansList;
	}

	/**
	 * Used both as the HTML page title and as the link text for this console in every admin
	 * console's menu bar; an overriding subclass must not return null, since afterPropertiesSet
	 * checks it.
	 */
	@Override
	public String getTitle() {
		return "fentalin";
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Called by Spring after injection, so a missing dependency fails at startup with an
		// IllegalArgumentException instead of a NullPointerException on the first rendered page.
		Assert.notNull(fentalinCacheBean, "Admin beans must have a cache bean injected into them. There is probably " +
				"some problem with your EHCache configuration");
		Assert.notNull(realm, "Admin consoles must have a security realm injected into them. There is probably " +
				"some problem with your spring config");
		// The base class returns a constant, so this check can only fail for an overriding
		// subclass.
		Assert.notNull(getTitle(), "You must implement getTitle() and pass " +
				"a non null string");		
		
	}

	/**
	 * Builds the banner plus a navigation bar linking every AdminController bean in the
	 * application context, this one included, in the iteration order of the map getBeansOfType
	 * returns.
	 */
	private final String getMenuLinks(FentalinRequest request) {
		
		Map<String, AdminController> services = getApplicationContext().getBeansOfType(AdminController.class);
		Iterator<Map.Entry<String,AdminController>>  i = services.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		// Two-row table: logo and tagline in the first row, the navigation list spanning both
		// columns in the second.
		sb.append("<TABLE width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		sb.append("<TR><TD align=\"left\">");
		sb.append(LOGO);
		sb.append("</TD><TD width=\"100%\" align=\"right\" valign=\"bottom\">\r\n");
		sb.append("<strong><i>The enterprise scale REST service framework</i></strong><br/>http://framework-home.example/");
		sb.append("</TD></TR>\r\n");
		sb.append("<TR><TD colspan=\"2\" align=\"left\"><DIV id=\"navcontainer\"><UL id=\"navlist\">\r\n");
		while (i.hasNext()){
			Map.Entry<String,AdminController> e = i.next();
			String name = e.getKey();
			// Only beans registered under a slash-prefixed name get a link; a bean named, say,
			// "adminConsole" is left out, while "/admin" under context path "/app" links to
			// "/app/admin".
			if(name != null && name.startsWith("/")){
				String title = e.getValue().getTitle();
				String path = request.getContextPath() + name;
				sb.append("<LI><a href=\"").append(path).append("\">").append(title).append("</a></LI>");
			}
		}
		sb.append("</UL></DIV></TD></TR></TABLE>\r\n");
		
		return sb.toString();
	}
	
	/**
	 * CSS is inlined so the page is self-contained; the #navcontainer rules style the list emitted
	 * by getMenuLinks.
	 */
	private final String getInlineCss() {
		StringBuffer sb = new StringBuffer("<style type=\"text/css\">\r\n");
		sb.append(" body,div,p,th,td,li,dd {font-family:Trebuchet MS, Trebuchet, Verdana, Arial, Sans-Serif;font-size:14px;}\r\n");
		sb.append(" h1 {margin:0px;padding:0px;Font-Size: 140%;font-weight:bold;background-color: #3366FF;color:#EEEEEE;}\r\n");
		sb.append(" h2 {margin:0px;padding:0px;Font-Size: 120%;font-weight:bold;background-color: #4477FF;color:#EEEEEE;}\r\n");
		sb.append(" h3 {margin:0px;padding:0px;Font-Size: 100%;font-weight:bold;background-color: #5588FF;color:#EEEEEE;}\r\n");
		sb.append(" tr {color:#0000FF;background:#FFFFFF;}\r\n");
		
		// NavBar
		sb.append(" #navcontainer ul {padding-left: 0;margin:0px;background-color: #036;color: White;float: left;width: 100%;font-family: arial, helvetica, sans-serif;}");
		// Inline list items with floated anchors lay the menu links side by side as a horizontal
		// bar rather than a bulleted list.
		sb.append(" #navcontainer ul li {display: inline;}");
		sb.append(" #navcontainer ul li a{padding: 0.2em 1em;background-color: #036;color: White;text-decoration: none;float: left;border-right: 1px solid #fff;}");
		sb.append(" #navcontainer ul li a:hover{background-color: #369;color: #fff;}");
		
		sb.append("</style>");
		return sb.toString();
	}

	/**
	 * Opens the document and the BODY and then emits the menu, so whatever is written after it and
	 * before getFooter lands inside the body below the navigation bar.
	 */
	private final String getHeader(FentalinRequest request) {
		StringBuffer sb = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\r\n");
		sb.append("<HEAD>\r\n");		
		sb.append(getInlineCss());
		sb.append("<TITLE>").append(getTitle()).append("</TITLE>\r\n");
		sb.append("</HEAD>\r\n");
		sb.append("<BODY>\r\n");
		sb.append(getMenuLinks(request)).append("\r\n");
		return sb.toString();
	}

	private final String getFooter() {
		StringBuffer sb = new StringBuffer("</BODY>\r\n");
		sb.append("</HTML>\r\n");
		return sb.toString();
	}
	
	/**
	 * Overridable body of the page; the default order is heading, cache section, resource table,
	 * then system properties, and the result is inserted between getHeader and getFooter.
	 */
	protected String getContent(FentalinRequest request, FentalinResponse response){
		StringBuffer sb = new StringBuffer();
		sb.append("<h1>&nbsp;Fentalin - Admin</h1>\r\n");		
		renderCacheInfo(sb, request);
		renderResourceInfo(sb, request);
		renderServerInfo(sb, request);
		return sb.toString();
	}

	/**
	 * Called only after authentication succeeded, with the user principal already set on the
	 * request; the default false means the standard page is always rendered.
	 */
	protected boolean handleRequestDirectly(HttpServletRequest req,	HttpServletResponse res) throws Exception {
		// Return true if the response has been written here; the default admin page is then not rendered.
		return false;
	}

	@Override
	protected final ModelAndView handleRequestInternal(HttpServletRequest req,HttpServletResponse res) throws Exception {
		// The casts succeed only when the dispatcher passes the framework's own request and
		// response types; any other type fails here with a ClassCastException before
		// authentication.
		FentalinRequest request = (FentalinRequest)req;
		FentalinResponse response = (FentalinResponse)res;
		// The simple class name is used, so a subclass reports its own name as the use case rather
		// than this class's.
		request.setRealm(getRealm());
		request.setUseCaseName(this.getClass().getSimpleName());
		// The same request id goes into the response object and the x-fentalin-requestid header so
		// a client can correlate the page or an error with server-side records.
		response.setRequestId(request.getRequestId());
		response.setHeader("x-fentalin-requestid", request.getRequestId());
		// Set before the writer is obtained below, as the servlet API requires for the content
		// type to take effect on written output.
		res.setContentType("text/html");
		try {
			// All requests for a domain MUST BE AUTHENTICATED... no exceptions
			FentalinPrincipal p = getRealm().authenticate(request, response);
			if (p == null){
				throw new Http403Exception("Authentication Realm did not create a user Principal");
			} else {
				// Put the user principal into the request for after use.
				request.setUserPrincipal(p);
			}
		} catch (Throwable t) {
			response.processException(t);
			// The error path returns the response's own ModelAndView, while the success path
			// returns null to tell Spring the response is already complete.
			return response.getModelAndView();
		}
		// Order matters: header, content and footer are appended to the writer in sequence, and
		// the flush commits them before null is returned.
		if (! handleRequestDirectly(request, response)){
			PrintWriter p = response.getWriter();
			p.append(getHeader(request));
			p.append(getContent(request, response));
			p.append(getFooter());
			p.flush();
		}
		return null;
	}
	
	/**
	 * One row per system property in enumeration order, preceded by an extra server-name row when
	 * that container-specific property is present.
	 */
	private void renderServerInfo(StringBuffer sb, FentalinRequest req) {
		sb.append("<h2>&nbsp;System Properties</h2>");
		Properties props = System.getProperties();
		sb.append("<table><tr><th>name</th><th>value</th></tr>\r\n");
		// With the property unset the table starts directly with the generic properties; when set,
		// its value appears twice, once here and once in the loop.
		if (System.getProperty("weblogic.Name") != null) {
			sb.append("<tr><td>")
				.append("server name")
				.append("</td><td>")
				.append(System.getProperty("weblogic.Name"))
				.append("</td></tr>\r\n");
		}
		Enumeration<?> en = props.propertyNames();
		while (en.hasMoreElements()) {
			sb.append("<tr>");
			String propName = (String) en.nextElement();
			String propValue = (String) props.get(propName);
			sb.append("<td>").append(propName).append("</td>");
			sb.append("<td>").append(propValue).append("</td>");
			sb.append("</tr>\r\n");
		}
		sb.append("</table>");
	}
	
	/**
	 * One row per FentalinController bean: its bean name as the URL, the simple class names of its
	 * realm and delegate, and the method names reflected from the delegate.
	 */
	private void renderResourceInfo(StringBuffer sb, FentalinRequest req){
		
		Map<String, FentalinController> services = getApplicationContext().getBeansOfType(FentalinController.class);
		sb.append("<h2>&nbsp;Resource Admin</h2>\r\n");
		sb.append("<table><tr><th>url</th><th>realm</th><th>delegate</th><th>methods</th></tr>\r\n");
		for(Map.Entry<String,FentalinController> e: services.entrySet()){
			String path = e.getKey();
			// The bean registered under the name "fentalin" is left out of the table.
			if("fentalin".equals(path)){
				continue;
			}
			sb.append("<tr>\r\n");
			FentalinController c = e.getValue();
			FentalinDelegate d = c.getDelegate();
			Realm r = c.getRealm();
			// A null map leaves the methods cell empty; otherwise the keys are joined with bare
			// commas, so keys a and b become "a,b".
			Map<String, Method> methods = FentalinReflectionBean.getRestMethodsFromDelegate(d);
			String implementedMethods = "";
			if(methods!=null){
				implementedMethods = StringUtils.collectionToCommaDelimitedString(methods.keySet());
			}	
			sb.append("<td>").append(path).append("</td>\r\n");
			sb.append("<td>").append(r.getClass().getSimpleName()).append("</td>\r\n");
			sb.append("<td>").append(d.getClass().getSimpleName()).append("</td>\r\n");
			sb.append("<td>").append(implementedMethods).append("</td>\r\n");
			sb.append("</tr>\r\n");
		}
		sb.append("</table>\r\n");
	}
	
	/**
	 * Renders the cache controls and reports, acting on the request's own parameters: fa=wipeCache
	 * clears every cache and searchTerm lists matching keys, both submitted by GET forms that post
	 * back to this same URI.
	 */
	private void renderCacheInfo(StringBuffer sb, FentalinRequest req){
		
		String fa = req.getParameter("fa");

		// Names are read once before any wipe; clearAll empties cache contents without removing
		// caches, so the names stay valid for the search and the statistics table, which then
		// shows the wiped state.
		String[] cacheNames = getFentalinCacheBean().getSessionCache().getCacheManager().getCacheNames();

		// Escaped because the URI is placed inside a quoted form action attribute.
		String requestUri = HtmlUtils.htmlEscape(req.getRequestURI());

		sb.append("<p></p>");
		sb.append("<form name='form' action='" + requestUri + "' method='get'>\r\n");
		sb.append("<input type='hidden' name='fa' value='wipeCache'/>\r\n");
		sb.append("<input type='submit' value='wipe the entire cache'/>\r\n");
		sb.append("</form><br/>\r\n");
		// The trimmed value must match exactly, so "wipeCache " triggers the wipe but "wipecache"
		// does not; the confirmation text appears right below the wipe button.
		if(fa!=null && fa.trim().equals("wipeCache")){
			getFentalinCacheBean().getSessionCache().getCacheManager().clearAll();
			sb.append("Caches wiped..");
			log.info(FentalinController.FENTALIN_MARKER, "Caches wiped");
		}
		sb.append("Search cache contents : ").append("<br/>\r\n");
		sb.append("<form name='form' action='" + requestUri + "' method='get'>\r\n");
		sb.append("<input type='hidden' name='fa' value='cacheSearch'/>\r\n");
		sb.append("<input type='text' name='searchTerm' value=''/>\r\n");
		sb.append("<input type='submit' value='search'/>\r\n");
		sb.append("</form>\r\n");


		String searchTerm = req.getParameter("searchTerm");
		// A blank or whitespace-only term skips the search. Matching lowercases both sides, so
		// "User" matches key "session:user42"; a key present in several caches is printed once per
		// cache, with no label or cache name.
		if(searchTerm!=null && !searchTerm.trim().equals("")){
			for (int i = 0; i < cacheNames.length; i++) {
				// The cache is looked up again by name on each pass rather than held, and each
				// key's toString is what is matched and shown.
				Cache cache = getFentalinCacheBean().getSessionCache().getCacheManager().getCache(cacheNames[i]);
				List<?> keys = cache.getKeys();
				Iterator<?> it = keys.iterator();
				while(it.hasNext()){
					Object o = it.next();
					if(o.toString().toLowerCase().contains(searchTerm.toLowerCase())){
						sb.append(HtmlUtils.htmlEscape(o.toString())+"<br/>");
					}
				}
			}
		}

			
		sb.append("<h2>&nbsp;List of cached beans</h2>\r\n");
		sb.append("<div>\r\n");
		// Appended as-is, so the setter must supply ready-made HTML; if none was set, StringBuffer
		// writes the literal text "null".
		sb.append(getCachedBeansList()).append("\r\n");
		sb.append("</div>\r\n");
		
		sb.append("<h2>&nbsp;Cache info</h2>\r\n");	

		// Columns per cache: disk store size, computed in-memory size, the configured in-memory
		// element limit and the statistics object's string form.
		sb.append("<table><tr><th>cache name</th><th>disk</th><th>memory</th><th>max elements</th><th>stats</th></tr>\r\n");
		for(int i=0;i<cacheNames.length;i++){
			// Reads live values on every page load, so the numbers reflect any wipe performed
			// earlier in this same request.
			Cache cache = getFentalinCacheBean().getSessionCache().getCacheManager().getCache(cacheNames[i]);
			sb.append("<tr>\r\n");
			sb.append("<td>").append(cacheNames[i]).append("</td>\r\n");
			sb.append("<td>").append(cache.getDiskStoreSize()).append("</td>\r\n");
			sb.append("<td>").append(cache.calculateInMemorySize()).append("</td>\r\n");
			sb.append("<td>").append(cache.getCacheConfiguration().getMaxElementsInMemory()).append("</td>\r\n");	
			sb.append("<td>").append(cache.getStatistics().toString()).append("</td>\r\n");
			sb.append("</tr>\r\n");						
		}
		sb.append("</table><p></p>\r\n");

	}
}
