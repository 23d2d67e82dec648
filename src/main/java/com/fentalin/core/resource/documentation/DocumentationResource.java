/*
 * Collects readable documentation for a delegate by reflection and holds it as plain strings,
 * serialized by XStream under the alias "documentation". The delegate constructor fills resource
 * from the class's Documentation annotation. It fills one field per HTTP verb for each declared,
 * non-synthetic doGet, doPut, doPost or doDelete. Each verb text lists the return type, notes on
 * the returned class and the method's own notes. toString joins the filled fields, and the static
 * getImplementedMethods derives a comma-separated list of allowed verbs from the same naming rule.
 */
package com.fentalin.core.resource.documentation;

import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.delegates.FentalinDelegate;
import com.fentalin.core.resource.Resource;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * Holds the documentation of a {@link FentalinDelegate}: the resource notes and
 * the notes for each implemented HTTP method.
 */
@XStreamAlias("documentation")
public class DocumentationResource implements Resource<DocumentationResource> {
    private static final long serialVersionUID = 7081563316045802837L;
    /**
     * Stays null when the delegate class has no Documentation annotation, and toString then prints
     * "Resource : null".
     */
    private String resource;
    /**
     * Each verb field stays null unless the delegate declares the matching do method; toString
     * leaves out null verbs.
     */
    private String get;
    private String put;
    private String post;
    private String delete;

    /**
     * Creates an empty documentation object.
     */
    public DocumentationResource() {
    }

    public DocumentationResource(FentalinDelegate delegate) {
        this();
        reflectOnDelegateInfo(delegate);
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getPut() {
        return put;
    }

    public void setPut(String put) {
        this.put = put;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    /**
     * When the return type is parameterized and its first type argument is a class, that argument
     * is documented. For example, List<User> gives "RETURNS : java.util.List<User>" plus User's
     * notes. A type-variable or wildcard argument falls back to the raw class, so List<T> gives
     * "java.util.List".
     */
    private String getMethodDocs(Method method) {
        if (method == null)
            return null;
        StringBuffer sb = new StringBuffer();
        Type type = method.getGenericReturnType();
        Class<?> returnClass = null;
        sb.append("RETURNS : ");
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Type typeArg = parameterized.getActualTypeArguments()[0];
            if (typeArg != null && typeArg instanceof Class) {
                returnClass = (Class<?>) typeArg;
                sb.append(parameterized.toString());
            } else {
                returnClass = method.getReturnType();
                sb.append(returnClass.getName());
            }
        } else {
            returnClass = method.getReturnType();
            sb.append(returnClass.getName());
        }
        // The method notes that follow are not ended with a newline; toString adds one after each
        // verb block.
        sb.append("\n");
        if (returnClass != null) {
            Documentation classDoc = returnClass.getAnnotation(Documentation.class);
            if (classDoc != null) {
                sb.append("RESOURCE NOTES :\n");
                sb.append(classDoc.value());
                sb.append("\n");
            }
        }

        Documentation methodDoc = method.getAnnotation(Documentation.class);
        if (methodDoc != null) {
            sb.append("METHOD NOTES :\n");
            sb.append(methodDoc.value());
        }
        return sb.toString();
    }

    /**
     * Setters overwrite, so if a delegate overloads doGet, the last overload in getDeclaredMethods
     * order decides the GET text.
     */
    protected void reflectOnDelegateInfo(FentalinDelegate delegate) {
        if (delegate == null)
            return;
        Documentation documentation = delegate.getClass().getAnnotation(Documentation.class);
        if (documentation != null) {
            setResource(documentation.value());
        }
        Method[] allMethods = delegate.getClass().getDeclaredMethods();
        for (Method method : allMethods) {
            if (!method.isSynthetic()) {
                String name = method.getName();
                if ("doGet".equals(name)) {
                    setGet(getMethodDocs(method));
                } else if ("doPut".equals(name)) {
                    setPut(getMethodDocs(method));
                } else if ("doPost".equals(name)) {
                    setPost(getMethodDocs(method));
                } else if ("doDelete".equals(name)) {
                    setDelete(getMethodDocs(method));
                }
            }
        }
    }

    /**
     * OPTIONS and HEAD are always included, and a null delegate yields an empty string. A delegate
     * declaring doGet and doPost yields those four verbs, in HashSet order rather than a fixed
     * order.
     */
    public static String getImplementedMethods(FentalinDelegate delegate) {
        if (delegate == null)
            return "";
        Set<String> allow = new HashSet<String>();

        // these are the defaults that get "allowed" out of a fentalin delegate.
        allow.add("OPTIONS");
        allow.add("HEAD");

        // Only methods declared on the delegate's own class count, matching what
        // reflectOnDelegateInfo and the WADL generator see.
        Method[] allMethods = delegate.getClass().getDeclaredMethods();
        for (Method method : allMethods) {
            if (!method.isSynthetic()) {
                String name = method.getName();
                if ("doGet".equals(name)) {
                    allow.add("GET");
                }
                if ("doPut".equals(name)) {
                    allow.add("PUT");
                }
                if ("doPost".equals(name)) {
                    allow.add("POST");
                }
                if ("doDelete".equals(name)) {
                    allow.add("DELETE");
                }
            }
        }
        return StringUtils.collectionToCommaDelimitedString(allow);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Each non-null verb block is written as a header line such as "GET :" followed by the
        // stored text.
        StringBuffer sb = new StringBuffer();
        sb.append("Resource : ").append(getResource()).append("\n");
        if (getGet() != null) {
            sb.append("GET :\n").append(getGet()).append("\n");
        }
        if (getPut() != null) {
            sb.append("PUT :\n").append(getPut()).append("\n");
        }
        if (getPost() != null) {
            sb.append("POST :\n").append(getPost()).append("\n");
        }
        if (getDelete() != null) {
            sb.append("DELETE :\n").append(getDelete()).append("\n");
        }
        return sb.toString();
    }
}
