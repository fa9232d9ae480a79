/*
 * Provides one static accessor per localized message key, each resolving its text at call time
 * through NbBundle from the Bundle.properties resource of this package, where the "#"-prefixed
 * display names in this package's action and data-object annotations are also looked up. Each
 * accessor has the same spelling as the key it fetches, so renaming a key in the properties file
 * means renaming the method and every annotation that uses it.
 */
package org.brarafen.workspace;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * NbBundle.getMessage throws MissingResourceException when the key is absent, so a missing key
     * fails at call time rather than yielding null.
     */
    static String CTL_CollectMasterReportAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CollectMasterReportAction");
    }

    static String CTL_ColoredImageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ColoredImageAction");
    }

    static String CTL_EditResultFileAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditResultFileAction");
    }

    static String CTL_EditViewGrains() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditViewGrains");
    }

    static String CTL_ExpressRunAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ExpressRunAction");
    }

    static String CTL_FindGrainTraitsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindGrainTraitsAction");
    }

    static String CTL_FindGrainTraitsSingleImage() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindGrainTraitsSingleImage");
    }

    static String CTL_FindGrainsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindGrainsAction");
    }

    static String CTL_FindGrainsSingleImageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindGrainsSingleImageAction");
    }

    static String CTL_FindSkeletonAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindSkeletonAction");
    }

    static String CTL_FindStructureSingleImageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FindStructureSingleImageAction");
    }

    static String CTL_ImageTypeAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImageTypeAction");
    }

    static String CTL_ImportImages() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportImages");
    }

    static String CTL_OpenImageRice() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenImageRice");
    }

    static String CTL_ParticlesEditorAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ParticlesEditorAction");
    }

    static String CTL_ParticlesEditorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ParticlesEditorTopComponent");
    }

    static String CTL_ScaleImage() {
        return NbBundle.getMessage(Bundle.class, "CTL_ScaleImage");
    }

    static String CTL_VeiwParticlesAnchors() {
        return NbBundle.getMessage(Bundle.class, "CTL_VeiwParticlesAnchors");
    }

    /**
     * Serves as the display name of the MIMEResolver registration in
     * EditandViewGrainFileActionDataObject; the LBL_ key further down labels both that data object
     * and its editor tab.
     */
    static String EditandViewGrainFileActiontemplate_displayName() {
        return NbBundle.getMessage(Bundle.class, "EditandViewGrainFileActiontemplate_displayName");
    }

    static String HINT_ParticlesEditorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ParticlesEditorTopComponent");
    }

    static String LBL_EditandViewGrainFileAction_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_EditandViewGrainFileAction_EDITOR");
    }

    /**
     * The class only groups static lookups, so the private constructor keeps it from being
     * instantiated.
     */
    private Bundle() {}
}
