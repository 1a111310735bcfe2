/*
 * Fixes the framework listener's result type to LoginActionResult without adding methods.
 */
package unnamed;

import com.pelsano.framework.authentication.IBaseActionListener;

public interface LoginActionListener extends IBaseActionListener<LoginActionResult> {

}
