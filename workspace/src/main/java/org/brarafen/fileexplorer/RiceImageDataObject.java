/*
 * Registers image extensions, in both lower and upper case, under one MIME type, so the platform
 * loads each such file as this data object. The object adds no behaviour of its own beyond what
 * MultiDataObject gives it.
 */
package org.brarafen.fileexplorer;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

/**
 * The data object of a project image. Its context menu holds the actions registered under
 * Loaders/image/ppm/Actions.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_RiceImage", mimeType = "image/ppm",
        extension = {"png", "PNG", "jpg", "JPG", "jpeg", "JPEG", "gif", "GIF", "bmp", "BMP"}, position = 100)
@DataObject.Registration(mimeType = "image/ppm", iconBase = "org/brarafen/fileexplorer/rice.png",
        displayName = "#LBL_RiceImage", position = 300)
public class RiceImageDataObject extends MultiDataObject {

    // Only passes the primary file and loader on; a DataObjectExistsException is thrown when this
    // file already has a data object.
    public RiceImageDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }
}
