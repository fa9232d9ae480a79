package org.netbeans.modules.riceoptions;

/**
 * Key of the rice options' module preferences ("spikletlength", "smoothing", "minsize",
 * "calcmethod", "cminreal"): NbPreferences.forModule(RiceOptionsOptionsPanelController.class).
 */
public final class RiceOptionsOptionsPanelController {

    private RiceOptionsOptionsPanelController() {
    }
}
