package com.garneza.deepquotesrus.widget;

/**
 * The big home screen widget: WidgetProviderSmall's behaviour, with the layout of its own
 * appwidget-provider XML, which has room for longer quotes.
 */
public class WidgetProviderBig extends WidgetProviderSmall {
}
