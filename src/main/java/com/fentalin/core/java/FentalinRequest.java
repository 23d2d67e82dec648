/*
 * Wraps a servlet request and, during construction, maps each URI path segment to the segment
 * after it, buffers the whole body, and assigns a base-36 request id. Body content is unmarshalled
 * by an XStream instance chosen from the Content-Type header, with an allow-list built by walking
 * the expected class's field types. getCredentials tries several credential sources in a fixed
 * order, and the realm (from the constructor or setRealm) then serves sessions, role checks and
 * the method cache. getResourceMapping fills a ResourceMapping URI template from the request's
 * path parameters and from the resource's own private fields.
 */
package com.fentalin.core.java;

import com.fentalin.core.annotations.ResourceMapping;
import com.fentalin.core.cache.CacheBean;
import com.fentalin.core.cache.CachingMethodInterceptor;
import com.fentalin.core.delegates.FentalinDelegate;
import com.fentalin.core.exception.unchecked.Http406Exception;
import com.fentalin.core.exception.unchecked.Http415Exception;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.realm.Credentials;
import com.fentalin.core.realm.CredentialsImpl;
import com.fentalin.core.realm.FentalinPrincipal;
import com.fentalin.core.realm.FentalinRealm;
import com.fentalin.core.realm.Realm;
import com.fentalin.core.realm.role.Role;
import com.fentalin.core.reflection.ReflectionHelper;
import com.fentalin.core.resource.documentation.DocumentationResource;
import com.fentalin.core.spring.view.JsonView;
import com.fentalin.core.spring.view.XmlView;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import net.sf.ehcache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nearly all of the methods in here will throw a runtime exception if they fail one of their business rules.
 */
public class FentalinRequest extends HttpServletRequestWrapper {

	private static final Logger log = LoggerFactory.getLogger(FentalinRequest.class );
	/**
	 * Matches one brace-enclosed tag such as "{id}" or "{owner.name}", everything up to the first
	 * closing brace; both populateUriFromRestParameters and getResourceMapping use it.
	 */
	public static final Pattern TAG_PATTERN = Pattern.compile("\\{\\s?[^\\}]*\\s?\\}");
	private static final String XUSERNAME = "x-fentalin-username";
	private static final String XPASSWORD = "x-fentalin-password";
	private String requestId;
	private String authType;
	private Realm realm;
	private FentalinDelegate delegate;
	/**
	 * Captured once per instance and used as the base for getTimeSinceRequestInstantiation.
	 */
	private long instantiationTime = System.currentTimeMillis();
	private FentalinPrincipal principal;
	/**
	 * Field initializers run after super(request), so the wrapped request's URI is already
	 * readable here; a decoding failure surfaces from every constructor as an Http500Exception.
	 */
	private Map<String,String> restParameters = getRestParameterMap();
	/**
	 * Drains the wrapped request's reader during construction, so later code must read the body
	 * through getRequestBody; a read error leaves whatever was read so far, possibly "".
	 */
	private String requestBody = parseRequestBody();
	private String useCaseName;
	public FentalinRequest(HttpServletRequest request) {
		super(request);
		// Runs after the field initializers, and every other constructor chains here, so each
		// instance gets an id.
		requestId = generateRequestId();
	}
	public FentalinRequest(HttpServletRequest request,String useCaseName) {
		this(request);
		this.useCaseName=useCaseName;
	}
	public FentalinRequest(HttpServletRequest request,String useCaseName,Realm realm) {
		this(request,useCaseName);
		setRealm(realm);
	}
	public Realm getRealm() {
		return realm;
	}
	public FentalinDelegate getDelegate() {
		return delegate;
	}
	public void setDelegate(FentalinDelegate delegate) {
		this.delegate = delegate;
	}
	public void setRealm(Realm realm) {
		this.realm = realm;
	}
	public long getInstantiationTime() {
		return this.instantiationTime;
	}

	public String getUserAgent() {
		return getHeader("User-Agent");
	}
	
	public String getUseCaseName() {
		return this.useCaseName;
	}

	public void setUseCaseName(String useCaseName) {
		this.useCaseName=useCaseName;
	}

	public long getTimeSinceRequestInstantiation() {
		return System.currentTimeMillis()-this.instantiationTime;
	}

	/**
	 * Never null: a missing Accept header yields "".
	 */
	public String getAccepts() {
		String ah = getHeader("Accept");
		return ah==null?"":ah;
	}
	/**
	 * gets the 'Proxy-Client-IP' header which will tell you which ip proxy the request came from
	 * for example an internet cafe some were.
	 */
	public String getProxyIp() {
		return getHeader("Proxy-Client-IP");
	}

	/**
	 * prefers the 'Proxy-Client-IP' header over the container's remote address
	 */
	@Override
	public String getRemoteAddr() {
		// Precedence is the proxy header, then the container's address, and x-forwarded-for only
		// when the container reports none.
		String remoteAddress = getHeader("Proxy-Client-IP");
		if(remoteAddress==null){
			remoteAddress = super.getRemoteAddr();
		}
		if(remoteAddress==null){
			remoteAddress = getHeader("x-forwarded-for");
		}
		return remoteAddress;
	}

	private Map<String,String> getRestParameterMap(){
		String requestUri;
		try {
			// Decoding happens before splitting, so an encoded slash (%2F) also acts as a segment
			// separator.
			requestUri = URLDecoder.decode(getRequestURI(),"UTF-8");
		}catch(Exception e){
			throw new Http500Exception("Couldn't URL decode the rest parameters. This is a bug in the code");
		}
		// Example: "/user/42/orders" splits to ["", "user", "42", "orders"], giving ""→"user",
		// "user"→"42" and "42"→"orders"; the last segment gets no entry, and a repeated segment
		// keeps the value that follows its last occurrence.
		String[] params = requestUri.split("\\/");
		Map<String, String> map = new HashMap<String, String>();
		for(int i = 0; i<params.length;i++){
			if(params.length>i+1){//each path segment maps to the segment following it
				map.put(params[i],params[i+1]);
			}
		}
		return map;
	}
	protected Map<String, String> getRestParameters() {
		return restParameters;
	}
	public String getRestParameter(String paramname){
		// Null-safe; also null for a segment that is absent or last in the path.
		if(paramname==null){
			return null;
		}
		return restParameters.get(paramname);
	}
	
	public String getBaseUrl(){
		return getScheme()+"://"+getServerName()+":"+getServerPort()+getContextPath();
	}
	
	protected String parseRequestBody(){
		StringBuffer sb = new StringBuffer();
		try{
			BufferedReader reader = getReader();
			int len=0;
			char buf[]= new char[1024];
			// Copies the reader in chunks of up to 1024 chars until it reports end of stream.
			while((len = reader.read(buf,0,buf.length))!=-1){
				sb.append(buf,0,len);
			}
		}catch(Exception e){

		}
		return sb.toString();
	}
	public String getRequestBody() {
		return requestBody;
	}
	/**
	 * makes a xstream unmarshaller that will deal with different types of content as the Content-Type http header demands. If you are adding support for a new
	 * marshalling process into the fentalin-core then add it's marshaller here.
	 */
	protected XStream getXStreamUnMarshaller(){
		String ct= getHeader("Content-Type");
		// A missing header gives 406, and an unrecognised type gives 415 below.
		if(ct == null){
			throw new Http406Exception("you must specify the Content-Type of the request body");
		}
		ct=ct.toLowerCase();
		XStream xStream = null;
		// Substring matching accepts parameters such as "; charset=utf-8"; if both types appear,
		// JSON wins because it is tested first.
		if(ct.contains("application/json")) {
			xStream=JsonView.getXStreamInstance(this,new JettisonMappedXmlDriver());
		}else if (ct.contains("application/xml")){
			xStream=XmlView.getXStreamInstance(this,new DomDriver("UTF-8"));
		}else{
			throw new Http415Exception("Unsupported media type requested : "+ct+". Supported types (application/json or application/xml)");
		}
		return xStream;
	}
	/**
	 * registers the given class, its super classes and the types of their fields as types that the unmarshaller may instantiate
	 */
	private static void allowResourceTypes(XStream xStream,Class<?> cls,Set<Class<?>> seen){
		// The seen set stops repeated and self-referencing types (a class with a field of its own
		// type) from recursing forever; null and primitives need no permission.
		if(cls==null||cls.isPrimitive()||!seen.add(cls)){
			return;
		}
		if(cls.isArray()){
			allowResourceTypes(xStream,cls.getComponentType(),seen);
			return;
		}
		// Types whose name starts with "java" are neither allowed here nor walked into.
		if(cls.getName().startsWith("java")){
			return;
		}
		// allowTypeHierarchy admits the class and all its subtypes, so a field declared as an
		// interface or base class admits its implementations.
		xStream.allowTypeHierarchy(cls);
		// Climbs the superclass chain to Object, so the types of inherited private fields are
		// registered as well; e.g. Order holding a Customer that holds an Address allows all
		// three.
		for(Class<?> c=cls;c!=null&&c!=Object.class;c=c.getSuperclass()){
			for(Field f:c.getDeclaredFields()){
				allowResourceTypes(xStream,f.getType(),seen);
			}
		}
	}
	public Object getObjectFromRequestBody(Class<?> expectedObjectClass,Map<Class<?>,Class<?>> defaultImplementations){
		XStream xStream = getXStreamUnMarshaller();
		// Security setup comes before the allow calls so that they add to the restricted set
		// rather than being discarded.
		XStream.setupDefaultSecurity(xStream);
		Set<Class<?>> allowed = new HashSet<Class<?>>();
		allowResourceTypes(xStream,expectedObjectClass,allowed);
		// The map must be non-null; entries are checked one at a time, and the first bad key or
		// value aborts with a 500 before the body is parsed.
		for(Map.Entry<Class<?>,Class<?>> entry:defaultImplementations.entrySet()){
			Class<?> key = entry.getKey();
			Class<?> value = entry.getValue();
			if(!key.isInterface()){
				throw new Http500Exception("when passing maps of interface to implementations into the unmarshalling method you must make sure that the map contains entries of " +
						"interface:implementation. One of the keys of the map was not an interface");
			}
			// The value may still be abstract; only interfaces are rejected.
			if(value.isInterface()){
				throw new Http500Exception("when passing maps of interface to implementations into the unmarshalling method you must make sure that the map contains entries of " +
				"interface:implementation. One of the values of the map was an interface and not an actual implementation class");
			}
			// XStream will then build value wherever key is the declared type; the
			// implementation's own field graph is allowed too, sharing the seen set so types
			// already walked are skipped.
			xStream.addDefaultImplementation(value, key);
			allowResourceTypes(xStream,value,allowed);
		}
		// Annotations such as aliases must be registered before fromXML, or the element names
		// would not map to the class.
		xStream.processAnnotations(expectedObjectClass);
		return xStream.fromXML(getRequestBody());
	}
	/**
	 * unmarshall a resource from the request body. the type supplied as the parameter is what the xstream  unmarshaller will use to populate
	 */
	public Object getResourceFromRequestBody(Class<?> expected){
		// A missing or empty body returns null before Content-Type is checked, so a bodiless
		// request without that header does not fail.
		if(getRequestBody()==null||getRequestBody().length()==0){
			return null;
		}
		XStream xStream = getXStreamUnMarshaller();
		XStream.setupDefaultSecurity(xStream);
		allowResourceTypes(xStream,expected,new HashSet<Class<?>>());
		log.info("got xstream instance");
		xStream.processAnnotations(expected);
		log.info("processed annotations");
		return xStream.fromXML(getRequestBody());
	}
	

	public void setUserPrincipal(FentalinPrincipal principal){
		this.principal=principal;
	}

	@Override
	public FentalinPrincipal getUserPrincipal(){
		return this.principal;
	}
	public String getRequestId() {
		return requestId;
	}
	private String generateRequestId(){
		// "0000" is returned only when building the id throws.
		String ret = "0000";
		try{
			Random rand = new Random();
			long epochTime = System.currentTimeMillis();
			//subtract a fixed offset and add some randomness in case there are several requests in the same millisecond
			long uuid = epochTime-153940967073L+rand.nextInt(1000);
			// Radix 36 uses digits and lowercase letters; the added random 0–999 makes two ids in
			// one millisecond likely, not certain, to differ.
			ret=Long.toString(uuid,36);
		}catch(Exception e){

		}
		return ret;
	}

	@Override
	public SessionObject getSession(){
		// Any exception, for instance a NullPointerException when no realm is set, is swallowed
		// and null returned.
		try{
			return getRealm().getSession(getCredentials(),true);
		}catch(Exception e){
			return null;
		}
	}
	@Override
	public SessionObject getSession(boolean create){
		try{
			// Same as getSession() but passes create through to the realm.
			return getRealm().getSession(getCredentials(),create);
		}catch(Exception e){
			return null;
		}
	}

	
	private final Cache getMethodCache(){
		// Three failures lead to a 500: no realm, no cache bean, or a cache bean without a method
		// cache.
		if(getRealm()==null){
			throw new Http500Exception("Couldn't wipe cache because realm was not available from request");
		}
		CacheBean b = null;
		if(getRealm() instanceof FentalinRealm){//the realm holds the cache bean
			FentalinRealm r=(FentalinRealm) getRealm();
			b=r.getCacheBean();
		}else{//otherwise the cache bean is taken from the session object
			// create=true asks the realm to create a session when none exists yet.
			SessionObject s = getSession(true);
			b=s.getCacheBean();
		}
		if(b==null){
			throw new Http500Exception("Couldn't wipe the cache because the cache bean was not available on the realm");
		}
		Cache c = b.getMethodCache();
		if(c==null){
			throw new Http500Exception("Couldn't get the method cache from the cache bean. This is probably a bug.");
		}
		return c;
	}
	public void wipeCache(String beanName,String methodName,Object[] args){
		// Removes only the entry for this bean, method and exact argument array.
		CachingMethodInterceptor.removeCacheObject(beanName, methodName, args, getMethodCache());
	}
	public void wipeCache(String beanName,String methodName){
		// Removes the method's entries for every argument combination.
		CachingMethodInterceptor.removeCacheObjects(beanName, methodName, getMethodCache());
	}
	public void wipeCache(String beanName){
		// Removes every cached entry for the bean.
		CachingMethodInterceptor.removeCacheObjects(beanName,getMethodCache());
	}
	
	/**
	 * Extract Credentials from the request, trying in turn the user principal, the x-fentalin headers,
	 * basic authentication, digest, certificate and form credentials
	 */
	public Credentials getCredentials(){
		// The first non-null source wins, so a principal set through setUserPrincipal outranks any
		// header, and x-fentalin headers outrank Authorization when both are sent; the result is
		// null when no source yields credentials.
		Credentials c = getCredentialsFromPrincipal();
		if (c != null)return c;
		
		// The header-based sources also record the auth type as a side effect.
		c = getCredentialsFromXHeaders();
		if (c != null)return c;
		
		c = getCredentialsFromBasicAuthheaders();
		if (c != null)return c;
		
		c = getCredentialsFromDigest();
		if (c != null)return c;
		
		c = getCredentialsFromCertificate();
		if (c != null)return c;
		
		c = getCredentialsFromForm();
		return c;
		
	}

	/**
	 * @return the Credentials of the principal returned by {@link #getUserPrincipal()}, or null if there is none
	 */
	public Credentials getCredentialsFromPrincipal(){
		// Uses the overridden getUserPrincipal, so only a principal set through setUserPrincipal
		// counts, not the container's.
		FentalinPrincipal principal = getUserPrincipal();
		if(principal==null){
			return null;
		}
		return principal.getCredentials();
	}
	/**
	 * @return null, form credentials are not supported
	 */
	protected Credentials getCredentialsFromForm(){
		return null;
	}
	/**
	 * @return null, certificate credentials are not supported
	 */
	protected Credentials getCredentialsFromCertificate(){
		return null;
	}
	/**
	 * @return null, digest credentials are not supported
	 */
	protected Credentials getCredentialsFromDigest(){
		return null;
	}
	/** @return Refer to custom authorization headers supported in the HTTP request (x-fentalin-username/password)
	 */
	protected Credentials getCredentialsFromXHeaders(){
		String username = getHeader(XUSERNAME);
		// Only the username header decides; a missing password header gives credentials with a
		// null password.
		if (username == null) return null;

		String password = getHeader(XPASSWORD);
		Credentials c = new CredentialsImpl(username, password);
		setAuthType("XHEADER_AUTH");
		return c;
	}

	/** @return the username/password pair extracted from the header as defined by HTTP RFC as 'Basic Authentication)
	 */
	protected Credentials getCredentialsFromBasicAuthheaders(){
		String authHeader = getHeader("Authorization");

		// A missing or empty header lets the chain continue, while a present but malformed one
		// fails with a 500.
		if (authHeader == null || authHeader.length()==0) return null;
		StringTokenizer st = new StringTokenizer(authHeader);
        if (!st.hasMoreTokens()){
			throw new Http500Exception("Failed whilst attempting to parse basic credentials from the request : "+this.getClass().getName()+". The caller specified the correct header (Authorisation) but did not populate it correctly "+getRemoteAddr());
        }
        String token = st.nextToken();
        // The scheme is compared case-insensitively, so "basic" is accepted too.
        if(!token.equalsIgnoreCase("Basic")){
			throw new Http500Exception("Failed whilst attempting to parse basic credentials from the request : "+this.getClass().getName()+". The caller specified the correct header (Authorisation) and placed values in the header, but the values weren't correct (Should stipulate 'Basic') "+getRemoteAddr());
        }
        token = st.nextToken();
        if(token == null){
			throw new Http500Exception("Failed whilst attempting to parse basic credentials from the request : "+this.getClass().getName()+". The caller Specified Basic authentication but didn't pass any credentials "+getRemoteAddr());
        }
        String userCredentials = "";
        try{
        	// The decoded bytes become text in the platform default charset; invalid Base64 is
        	// reported as a 500.
        	userCredentials = new String(Base64.getDecoder().decode(token));
        }catch(Exception e){
			throw new Http500Exception("Failed whilst attempting to parse basic credentials from the request : "+this.getClass().getName()+". The caller Specified Basic authentication but didn't base 64 encode the details"+getRemoteAddr());
        }
        // Splits at the first colon only: "alice:pa:ss" gives user "alice" and password "pa:ss",
        // and ":x" gives an empty user.
        int p = userCredentials.indexOf(":");
        if (p == -1){
			throw new Http500Exception("Failed whilst attempting to parse basic credentials from the request : "+this.getClass().getName()+". The caller Specified Basic authentication but didn't have a colon separating the credentials "+getRemoteAddr());
        }
        String userId = userCredentials.substring(0, p);
        String password = userCredentials.substring(p + 1);
        Credentials c = new CredentialsImpl(userId, password);
        // The auth type is recorded only after a complete, successful parse.
        setAuthType("BASIC");
        return c;
		
	}

	/**Mutator
	 * @param authtype sets the AuthType string title that is used as metadata to describe the type of credentials extracted
	 */
	protected void setAuthType(String authtype){
		this.authType = authtype;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequestWrapper#getAuthType()
	 */
	@Override
	public String getAuthType(){
		// Falls back to the container's value until one of the header parsers has set its own.
		if (authType == null || authType.length()==0) return super.getAuthType();
		return authType;
	}
	public String populateUriFromRestParameters(String uri){
		String ret = uri;
		String[] params = uri.split("\\/");
		// A template with no slash, e.g. "abc", has one segment and is returned unchanged.
		if(params.length<2){
			return uri;
		}else{
			Map<String, String> map = new HashMap<String, String>();
			// Reverse of getRestParameterMap: each template segment maps to the one before it. For
			// template "/user/{id}" and request "/user/42/orders", "{id}"→"user" and the request's
			// "user"→"42", so the result is "/user/42"; a tag whose preceding segment has no
			// request value stays in place.
			for(int i=0;i<params.length-1;i++){
				map.put(params[i+1], params[i]);
			}
			Matcher m = TAG_PATTERN.matcher(uri);
			while(m.find()){
				String tag = m.group();
				String key = map.get(tag);
				String value = getRestParameters().get(key);
				if(value!=null){
					ret=ret.replace(tag, value);
				}
			}
		}
		return ret;
	}

	public static boolean isBasicJavaType(Class<?> cls){
		if(cls.isPrimitive()){
			return true;
		}
		// The lowercased canonical name is tested, so javax types and arrays such as
		// java.lang.String[] count as basic too.
		if(cls.getCanonicalName().toLowerCase().startsWith("java")){
			return true;
		}
		return false;
	}
	public static final Field getField(Object o,String name){
		return ReflectionHelper.getField(name,o.getClass());
	}
	public static final Object findObjectInPrivateMemberVariables(Object o,String[] path){
		// Follows a dotted path through private fields: for ["owner","name"] it reads field owner
		// and recurses with ["name"] on its value. A missing field or a null value at any step
		// returns null. The last field must be a basic Java type; the IllegalArgumentException for
		// any other type, like any reflection failure, is caught below and rethrown as an
		// Http500Exception.
		if(path==null||path.length==0){
			throw new Http500Exception("can't work with a null fieldname");
		}
		try{
			Field f =getField(o,path[0]);
			if(f==null){
				return null;
			}
			f.setAccessible(true);
			Object ret = f.get(o);
			if(ret==null){
				return null;
			}
			if(path.length==1){
				if(isBasicJavaType(f.getType())){
					return ret;
				}else{
					throw new IllegalArgumentException("You must only reference primative types within a "+ResourceMapping.class.getSimpleName()+" annotation");
				}
			}else if (path.length>1){
				// Drops the first name, e.g. ["owner","name"] becomes ["name"].
				String[] thisPath = new String[path.length-1];
				System.arraycopy(path, 1, thisPath, 0, thisPath.length);
				return findObjectInPrivateMemberVariables(ret,thisPath);
			}else{
				return null;
			}
		}catch(Exception e){
			throw new Http500Exception("Fatal exception whilst reflecting on the object : "+o,e);
		}
	}
	public String getResourceMapping(Object o){
		if(o==null){
			return null;
		}
		ResourceMapping annotation = o.getClass().getAnnotation(ResourceMapping.class);
		if(annotation==null){
			return null;
		}
		String rawUri = annotation.value().trim();
		// All spaces are removed, so "{ id }" becomes "{id}" before any tag lookup.
		rawUri=rawUri.replace(" ", "");
		// Path parameters from the request fill tags first; only the tags still present are
		// resolved as dotted field paths on o.
		rawUri = populateUriFromRestParameters(rawUri);
		Matcher m = TAG_PATTERN.matcher(rawUri);
		while(m.find()){
			String tag = m.group();
			String name = tag.replace("{", "");
			name=name.replace("}", "");
			String[] splitname = name.split("\\.");
			Object fieldValue = findObjectInPrivateMemberVariables(o,splitname);
			// Each field value is URL-encoded with the single-argument encode, which uses the
			// platform default encoding.
			rawUri=rawUri.replace(tag, URLEncoder.encode(fieldValue+""));
		}
		// The context path is prefixed, e.g. "/app" + "/user/42".
		return getContextPath()+rawUri;
	}
	
	public Object getDocumentation(){
		return new DocumentationResource(getDelegate());
	}
	
	/**
	 * checks to see if the user has a particular role.
	 */
	@Override
	public boolean isUserInRole(String role){
		if(getRealm()==null){
			// Without a realm, no role is granted.
			return false;
		}
		return getRealm().isUserInRole(getUserPrincipal(), role);
	}
	
	public boolean isUserInRole(Role role){
		if(getRealm()==null){
			return false;
		}
		return getRealm().isUserInRole(getUserPrincipal(), role);
	}
}
