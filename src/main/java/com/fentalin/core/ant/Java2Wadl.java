/*
 * Ant task declaring no members, so it inherits all behavior from Task.
 */
package com.fentalin.core.ant;

import org.apache.tools.ant.Task;

public class Java2Wadl extends Task {

}
