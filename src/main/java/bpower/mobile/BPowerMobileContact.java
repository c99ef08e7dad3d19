package bpower.mobile;

/**
 * A phone book entry for BPowerMobile.getContactInfo / saveContactInfo.
 */
public class BPowerMobileContact
{
}
