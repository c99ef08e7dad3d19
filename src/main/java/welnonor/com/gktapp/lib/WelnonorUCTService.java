package welnonor.com.gktapp.lib;

import com.android.uct.service.UCTService;

/**
 * Concrete service class handed to UctApi.do_UCTStart in WelnonorUctInit.
 */
public class WelnonorUCTService extends UCTService {
}
