/*
 * Declares a servlet that overrides no request methods, so HttpServlet's defaults apply.
 */
package com.midadex.ui.feedback;

import javax.servlet.http.HttpServlet;

public class TagRecordServlet extends HttpServlet {

	public TagRecordServlet() {
		super();
	}

}
