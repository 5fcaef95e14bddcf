/*
 * Gives default UI settings that subclasses override: no gallery directory titles, no theme, flash
 * light off, and importer, editor, new user, guide and skin beautifier on.
 */
package com.duanqu.qupai.engine.session;

import android.view.ContextThemeWrapper;

import java.util.Collections;
import java.util.Map;

public class UISettings {

    public Map<String, Integer> getGalleryDirTitles(){
        return Collections.emptyMap();
    }

    public int getTheme(){
        return 0;
    }

    public final void applyTheme(ContextThemeWrapper ctw){
        int theme = this.getTheme();
        // 0 means no theme, so the default getTheme leaves the wrapper's theme unchanged.
        if(theme != 0){
            ctw.setTheme(theme);
        }
    }
    public boolean hasImporter(){
        return true;
    }
    public boolean hasEditor(){
        return true;
    }

    public boolean isNewUser() {
        return true;
    }

    public boolean hasGuide() {
        return true;
    }

    public boolean hasFlashLight(){
        return false;
    }

    public boolean hasSkinBeautifer(){

        return true;
    }
}
