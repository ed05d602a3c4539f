/*
 * Supplies the current breadcrumb list by calling BWCrash.getBreadcrumbs on each invocation.
 */
package com.bw.crash

import com.bw.crash.model.Breadcrumb

internal object BreadcrumbsProvider : () -> List<Breadcrumb> {

    public override operator fun invoke(): List<Breadcrumb> {
        return BWCrash.getBreadcrumbs()
    }
}
