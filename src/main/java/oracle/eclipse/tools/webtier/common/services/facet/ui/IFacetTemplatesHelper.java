package oracle.eclipse.tools.webtier.common.services.facet.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Tells ConfirmFileDeleteDialog which of a facet's template files the project holds.
 */
public interface IFacetTemplatesHelper
{
    List<IFile> getExistingTemplateFiles();
}
