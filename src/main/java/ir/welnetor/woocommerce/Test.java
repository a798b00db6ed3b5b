/*
 * An empty Activity subclass with no behaviour of its own.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;

public class Test extends Activity{

}
