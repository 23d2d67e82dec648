/*
 * Admin page contract: a Spring MVC Controller that also supplies a title.
 */
package com.fentalin.core.admin;

import org.springframework.web.servlet.mvc.Controller;

public interface AdminController extends Controller {

	String getTitle();

}
