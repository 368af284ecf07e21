/*
 * Stand-in for the Web Tools Platform's component API, which cannot be had outside Eclipse: a
 * project's component is read from its .settings/org.eclipse.wst.common.component file.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;

public interface IVirtualFolder
{
    IContainer getUnderlyingFolder();
}
