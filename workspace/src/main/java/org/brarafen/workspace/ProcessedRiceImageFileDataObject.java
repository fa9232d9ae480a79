/*
 * Registers files with the ricepr extension under the MIME type image/text_ricepr and represents
 * each as a data object with its own icon and display name. Its explorer node has no children, and
 * the node and the object share one lookup taken from the cookie set, so anything added to that
 * cookie set is visible through both.
 */
package org.brarafen.workspace;

import java.io.IOException;

import org.bioalg.graphprocessor.GraphModel;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_ProcessedRiceImageFile", mimeType = "image/text_ricepr",
        extension = {"ricepr"}, position = 123457)
@DataObject.Registration(mimeType = "image/text_ricepr", iconBase = "org/brarafen/workspace/processedFile.png",
        displayName = "#LBL_ProcessedRiceImageFile", position = 300)
public class ProcessedRiceImageFileDataObject extends MultiDataObject {

    FileObject imagefile;
    GraphModel graphModel;

    public ProcessedRiceImageFileDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    protected Node createNodeDelegate() {
        // Children.LEAF makes the node non-expandable; passing getLookup() gives it the same
        // cookie-set lookup as this object.
        return new DataNode(this, Children.LEAF, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
}
