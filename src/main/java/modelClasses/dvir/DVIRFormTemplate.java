package modelClasses.dvir;

/**
 * The DVIR form (checklist) a report is filled on. The code is the report id its inspection
 * points carry (1 USA, 2 Canada Schedule 1, 3 to 5 the Quebec lists, 7 and 8 the bus schedules);
 * reports store name(). An unknown code or name gives UNITED_STATES.
 */
public enum DVIRFormTemplate {
    UNITED_STATES(1),
    CANADA_SCHEDULE_1(2),
    CANADA_QUEBEC_LIST_1(3),
    CANADA_QUEBEC_LIST_2(4),
    CANADA_QUEBEC_LIST_3(5),
    CRANE(6),
    CANADA_SCHEDULE_2(7),
    CANADA_SCHEDULE_3(8),
    CANADA_SCHEDULE_1_WITHOUT_CTPAT(9),
    CUSTOM_TEMPLATE(10);

    private final Integer code;

    DVIRFormTemplate(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static DVIRFormTemplate getDDVIRFormTemplate(int code) {
        for (DVIRFormTemplate template : values()) {
            if (template.code == code)
                return template;
        }
        return UNITED_STATES;
    }

    public static DVIRFormTemplate getDDVIRFormTemplateByName(String name) {
        for (DVIRFormTemplate template : values()) {
            if (template.name().equals(name))
                return template;
        }
        return UNITED_STATES;
    }
}
