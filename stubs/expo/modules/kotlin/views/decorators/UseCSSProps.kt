/*
 * Stand-in for Expo's UseCSSProps, which adds the CSS style props (borders, background, shadows)
 * to a view; no layout engine reads them here.
 */
package expo.modules.kotlin.views.decorators

import expo.modules.kotlin.views.ViewDefinitionBuilder

@Suppress("FunctionName")
fun ViewDefinitionBuilder<*>.UseCSSProps() = Unit
