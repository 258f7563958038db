package i.q.a;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters in this package are treated as non-null unless they are marked otherwise.
 */
@ParametersAreNonnullByDefault
interface d_2 {
}
