package ch.brimetra.connect.gsonentities.combos;

import a3.b_2;

/**
 * Describes one combo iterator. This class only reads its fields. The count fields stay strings
 * and are not parsed here. enumerated is false unless set.
 */
public class ComboIterator {
    @b_2("name")
    private String name;

    @b_2("count_positive")
    private String countPositive;

    @b_2("count_negative")
    private String countNegative;

    @b_2("source")
    private String source;

    @b_2("selector")
    private String selector;

    @b_2("notify")
    private String notify;

    @b_2("enumerated")
    private boolean enumerated;



    @Override
    public String toString() {
        return "RegisterIterator{" +
                "selector = '" + selector + '\'' +

                ",name = '" + name + '\'' +

                "}";
    }

    public String getCountNegative() {
        return countNegative;
    }

    public String getCountPositive() {
        return countPositive;
    }

    public String getName() {
        return name;
    }

    public String getNotify() {
        return notify;
    }

    public String getSelector() {
        return selector;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnumerated() {
        return enumerated;
    }
}
