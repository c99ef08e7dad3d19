package bpower.mobile.module;

/**
 * Description of an extension module for BPowerKernel.regModule; the kernel keeps no modules.
 */
public class BPowerMobileModInfo
{
}
