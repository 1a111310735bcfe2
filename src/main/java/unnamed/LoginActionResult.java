/*
 * Login-specific result type; it adds nothing to BaseActionResult but serves as
 * LoginActionListener's type argument.
 */
package unnamed;

import com.pelsano.framework.authentication.BaseActionResult;

public class LoginActionResult extends BaseActionResult {
}
