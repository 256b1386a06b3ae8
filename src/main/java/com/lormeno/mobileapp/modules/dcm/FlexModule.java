package com.lormeno.mobileapp.modules.dcm;

import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * A module whose screens come from its DCM type. The activity shows it in the module_layout slot,
 * where its screens look for it, in place of the module shown.
 */
public abstract class FlexModule extends SmartModuleBase {
}
