/*
 * Registers the ricegr grain-result file type with the NetBeans platform: a declarative MIME
 * resolver assigns image/text_ricegr, this data object class represents such files, and a
 * multiview text editor opens them. The class-level action references fill the file's context menu
 * with standard open, edit, delete, rename, template, file-system and properties actions. Opening
 * a file goes from the editor registered in the constructor to the element built by createEditor.
 */
package org.brarafen.workspace;

import java.io.IOException;

import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * The resolver declaration in the named resource decides which files receive image/text_ricegr,
 * and with it this data object.
 */
@MIMEResolver.Registration(displayName="#EditandViewGrainFileActiontemplate_displayName",
                           resource="/org/brarafen/workspace/editorviewgrainsfile.ricegr",
                           position=123456)
@DataObject.Registration(mimeType="image/text_ricegr",
                         iconBase="org/brarafen/workspace/icons/icon.png",
                         displayName="#LBL_EditandViewGrainFileAction_EDITOR",
                         position=300)
@ActionReferences({
    // Context-menu items appear in ascending position order; each separatorAfter value puts a
    // separator after its item, before the next higher position.
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.OpenAction"), position=100, separatorAfter=200),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="Edit", id="org.openide.actions.CutAction"), position=300),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="Edit", id="org.openide.actions.CopyAction"), position=400, separatorAfter=500),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.DeleteAction"), position=600),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.RenameAction"), position=700, separatorAfter=800),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.SaveAsTemplateAction"), position=1300, separatorAfter=1400),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.FileSystemAction"), position=1500, separatorAfter=1600),
    @ActionReference(path="Loaders/image/text_ricegr/Actions", id=
            @ActionID(category="System", id="org.openide.actions.PropertiesAction"), position=1700),
})
public class EditandViewGrainFileActionDataObject extends MultiDataObject {

    public EditandViewGrainFileActionDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // Passing true makes opening go to the multiview editor registered below for the same MIME
        // type.
        registerEditor("image/text_ricegr", true);
    }

    @Override
    protected int associateLookup() {
        // The platform reads this value as a lookup mode, not a count; 1 is the mode the
        // registerEditor call above works with.
        return 1;
    }

    // PERSISTENCE_ONLY_OPENED keeps the tab across a restart only if it was open; the element
    // wraps the file's lookup in a plain text editor.
    @MultiViewElement.Registration(
            displayName = "#LBL_EditandViewGrainFileAction_EDITOR",
            iconBase = "org/brarafen/workspace/icons/icon.png", 
            mimeType = "image/text_ricegr",
            persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED,
            preferredID = "editorviewgrains", 
            position = 1000
    )
    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }
}
