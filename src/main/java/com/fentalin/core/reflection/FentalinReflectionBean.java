/*
 * Builds a WADL XML description of the FentalinController beans in the Spring application context
 * and returns it as an indented string. getWadl first creates a skeleton with application,
 * grammars and resources elements. It then gives each controller bean except the one named
 * "fentalin" a resource element whose path is the bean name. That element holds one method element
 * for each doGet, doPut, doPost or doDelete declared on the controller's delegate. Documentation
 * annotations on delegate classes and methods become XML comments placed just before the element
 * they describe. The application context must be set before getWadl runs, because
 * getAllControllers reads it.
 */
package com.fentalin.core.reflection;

import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.delegates.FentalinDelegate;
import com.fentalin.core.spring.controller.FentalinController;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates a WADL document describing the Fentalin controllers found in the
 * spring application context.
 */
public class FentalinReflectionBean implements ApplicationContextAware {
    /**
     * Copied into the base attribute of the resources element when the skeleton is built, so a
     * change only shows in documents created afterwards.
     */
    private String basePath = "/";

    /**
     * Injected by Spring through setApplicationContext and read only by getAllControllers.
     */
    private ApplicationContext context;

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.context.ApplicationContextAware#setApplicationContext
     * (org.springframework.context.ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext context)
        throws BeansException {
        this.context = context;
    }

    /**
     * The empty-string branch is reached only if an overriding createWadlDocument returns null.
     * populateWadlDocument lets a null document through, because processFentalinController returns
     * early for it.
     */
    public String getWadl() throws Exception {
        Document doc = createWadlDocument();
        populateWadlDocument(doc);
        if(doc == null) return "";
        return xmlToString(doc);
    }

    /**
     * The element is created without namespace awareness, so xmlns and xsi:schemaLocation are
     * ordinary attributes that the serializer writes out literally.
     */
    protected Document createWadlDocument() throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance()
            .newDocumentBuilder();
        Document doc = builder.newDocument();

        Element root = doc.createElement("application");
        root.setAttribute("xmlns:xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:schemaLocation",
            "http://wadl.dev.java.net/2009/02 wadl.xsd");
        root.setAttribute("xmlns", "http://wadl.dev.java.net/2009/02");
        doc.appendChild(root);

        Element grammars = doc.createElement("grammars");
        root.appendChild(grammars);

        // Must remain the last child appended to root, because processFentalinController locates it
        // with getLastChild().
        Element resources = doc.createElement("resources");
        // Read at creation time, so setBasePath must be called before getWadl to affect the
        // output.
        resources.setAttribute("base", getBasePath());
        root.appendChild(resources);

        return doc;
    }

    /**
     * Resources appear in the iteration order of the map returned by getAllControllers.
     */
    protected void populateWadlDocument(Document doc) throws Exception {
        Map<String, FentalinController> controllers = getAllControllers();
        for (Map.Entry<String, FentalinController> e : controllers.entrySet()) {
            processFentalinController(e.getKey(), e.getValue(), doc);
        }
    }

    protected void processFentalinController(Object name,
                                          FentalinController controller,
                                          Document doc) throws Exception {
        // The "fentalin" bean is also removed in getAllControllers; checking here keeps it out even
        // when that method is overridden.
        if (name == null || controller == null || doc == null) return;
        if ("fentalin".equals(name)) {
            return;
        }
        FentalinDelegate delegate = controller.getDelegate();
        // A controller with no delegate, or whose delegate declares none of the four do methods,
        // adds nothing to the document.
        if (delegate == null) return;

        Map<String, Method> methods = getRestMethodsFromDelegate(delegate);
        if (methods.size() == 0) return;

        Element root = doc.getDocumentElement();
        if (root == null) return;

        // the "resources" element is the last child of the root
        Element resources = (Element)root.getLastChild();
        // The skeleton from createWadlDocument always gives the root two children, so this is null
        // only for a document built another way.
        if (resources == null) return;

        // The path is the bean name taken through toString, for example "users" for a bean
        // registered as "users".
        Element resource = doc.createElement("resource");
        resource.setAttribute("path", name.toString());
        resources.appendChild(resource);

        // The class-level note is inserted into resources directly ahead of this resource, so each
        // resource is preceded by its own comment.
        Documentation documentation = delegate.getClass().getAnnotation(
            Documentation.class);
        if (documentation != null) {
            Comment comment = doc.createComment(documentation.value());
            resources.insertBefore(comment, resource);
        }

        // The map is keyed by HTTP verb, so a delegate of class UserDelegate declaring doGet
        // yields name "GET" and id "UserDelegate_GET".
        for (Map.Entry<String, Method> e : methods.entrySet()) {
            Element method = doc.createElement("method");
            method.setAttribute("name", e.getKey());
            method
                .setAttribute("id", delegate.getClass().getSimpleName() + "_"
                    + e.getKey());
            resource.appendChild(method);

            // The method-level note goes into resource directly before its method element. The
            // variable is reused, so the class-level value is no longer held after this point.
            documentation = e.getValue().getAnnotation(Documentation.class);
            if (documentation != null) {
                Comment comment = doc.createComment(documentation.value());
                resource.insertBefore(comment, method);
            }

            // The argument passed as url is the verb key such as "GET", not a path.
            processRequest(doc, method, e.getKey(), e.getValue());
            processResponse(doc, method, e.getKey(), e.getValue());
        }
    }

    /**
     * Appends an empty request element; the verb and reflected method arguments are not read here.
     */
    protected void processRequest(Document doc,
                                  Element docMethod,
                                  String url,
                                  Method reflectionMethod) {
        Element request = doc.createElement("request");
        docMethod.appendChild(request);
    }

    /**
     * Appends an empty response element; the verb and reflected method arguments are not read
     * here.
     */
    protected void processResponse(Document doc,
                                   Element docMethod,
                                   String url,
                                   Method reflectionMethod) {
        Element response = doc.createElement("response");
        docMethod.appendChild(response);
    }

    protected void addClassXsd(Document doc, Class<?> clazz) {
        // no-op
    }

    protected void getDocumentedParameters(String url) {
        // no-op
    }

    /**
     * getBeansOfType returns a map from bean name to bean. Removing the "fentalin" key keeps that
     * bean out of the document.
     */
    protected Map<String, FentalinController> getAllControllers() {
        Map<String, FentalinController> controllers = this.context
            .getBeansOfType(FentalinController.class);
        controllers.remove("fentalin");
        return controllers;
    }

    /**
     * This method extracts the do methods that are implemented from a given
     * {@link FentalinDelegate}.
     * 
     * @param delegate
     * @return Map where the map key is the HTTP method the implementing method
     *         supports, and the value is the method on the
     *         {@link FentalinDelegate} instance itself.
     */
    public static Map<String, Method> getRestMethodsFromDelegate(FentalinDelegate delegate) {
        // A null delegate returns null rather than an empty map; processFentalinController never
        // passes null.
        if (delegate == null) return null;
        // getDeclaredMethods sees only methods declared on the delegate's own class. A do method
        // inherited from a superclass is therefore not reported.
        Method[] allMethods = delegate.getClass()
            .getDeclaredMethods();
        HashMap<String, Method> ret = new HashMap<String, Method>();
        for (Method method : allMethods) {
            // Skipping synthetic methods, such as compiler-generated bridges, stops a second doGet
            // entry from replacing the declared one. Overloads sharing a name still collide, and
            // the last one iterated wins.
            if (!method.isSynthetic()) {
                String name = method.getName();
                String restMethod = null;
                if ("doGet".equals(name)) {
                    restMethod = "GET";
                } else if ("doPut".equals(name)) {
                    restMethod = "PUT";
                } else if ("doPost".equals(name)) {
                    restMethod = "POST";
                } else if ("doDelete".equals(name)) {
                    restMethod = "DELETE";
                }
                if (restMethod != null) {
                    ret.put(restMethod, method);
                }
            }
        }
        return ret;
    }

    /**
     * An identity Transformer serializes the DOM tree to a String through a StringWriter.
     */
    protected static String xmlToString(Document doc) throws Exception {
        Source source = new DOMSource(doc);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        Transformer transformer = TransformerFactory.newInstance()
            .newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The indent-amount output property sets four spaces per nesting level; INDENT alone only
        // turns line breaks on.
        transformer.setOutputProperty(
            "{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.transform(source, result);
        return stringWriter.getBuffer().toString();
    }

    /**
     * Appends four fault elements with status 500, 204, 401 and 403 in that order. Only the 500
     * fault carries a description.
     */
    protected static void processGenericFaults(Document doc, Element element)
        throws Exception {
        Element faultParam = doc.createElement("fault");
        faultParam.setAttribute("id", "fault_500");
        faultParam.setAttribute("status", "500");
        faultParam
            .setAttribute(
                "description",
                "General fatal error. Something malfunctioned, possibly a call to a third party system? This is unrecoverable.");
        element.appendChild(faultParam);
        faultParam = doc.createElement("fault");
        faultParam.setAttribute("id", "fault_204");
        faultParam.setAttribute("status", "204");
        element.appendChild(faultParam);
        faultParam = doc.createElement("fault");
        faultParam.setAttribute("id", "fault_401");
        faultParam.setAttribute("status", "401");
        element.appendChild(faultParam);
        faultParam = doc.createElement("fault");
        faultParam.setAttribute("id", "fault_403");
        faultParam.setAttribute("status", "403");
        element.appendChild(faultParam);
    }

    /**
     * Appends XML, JSON and HTML representation elements with fixed ids, so calling this twice on
     * one element repeats those ids.
     */
    protected static void processResponseRepresentations(Document doc,
                                                         Element element)
        throws Exception {
        Element xmlRepresentation = doc.createElement("representation");
        xmlRepresentation.setAttribute("mediaType", "application/xml");
        xmlRepresentation.setAttribute("id", "representation_xml");
        element.appendChild(xmlRepresentation);
        Element jsonRepresentation = doc.createElement("representation");
        jsonRepresentation.setAttribute("mediaType", "application/json");
        jsonRepresentation.setAttribute("id", "representation_json");
        element.appendChild(jsonRepresentation);
        Element htmlRepresentation = doc.createElement("representation");
        htmlRepresentation.setAttribute("mediaType", "application/html");
        htmlRepresentation.setAttribute("id", "representation_html");
        element.appendChild(htmlRepresentation);
    }
}
