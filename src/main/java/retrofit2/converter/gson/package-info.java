/**
 * Makes parameters in this package non-null by default for tools that read this annotation.
 */
@ParametersAreNonnullByDefault
package retrofit2.converter.gson;

import javax.annotation.ParametersAreNonnullByDefault;
