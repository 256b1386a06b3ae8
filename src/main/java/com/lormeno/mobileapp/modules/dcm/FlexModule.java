package com.lormeno.mobileapp.modules.dcm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * A module whose screens come from its DCM type. The activity shows it in the module_layout slot,
 * where its screens look for it, in place of the module shown.
 */
public abstract class FlexModule extends SmartModuleBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }
}
