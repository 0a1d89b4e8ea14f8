/*
 * Assembles the vehicle's checklist as InspectionElement objects, each with minor and major
 * InspectionPoint lists, in the list inherited from InspectionData, which later marks points
 * through updateInspectionPoint and updateInspectionPointByHosDefectId. fillForUSA and
 * fillForCrane build their points here; every other fill method lets a throwaway
 * TrailerInspectionData fill itself and then moves its elements over through addElementsOf. Call
 * one fill method on a fresh object: a second call repeats elements and point ids, and updatePoint
 * then stops at the first point with a given id, leaving the repeat unchanged.
 */
package modelClasses.dvir;

import apollo.hos.R;

import java.io.Serializable;

/**
 * The checklist of the vehicle (tractor, truck, bus or crane) of a DVIR. The Canadian schedules
 * and Quebec lists cover the whole vehicle combination, so the vehicle gets the same lists (same
 * points and server defect ids) as TrailerInspectionData builds; custom templates are built the
 * same way too. The USA list and the crane list are the vehicle's own. Like the trailer's, each
 * fill method appends to getElements() without clearing it.
 */
public class VehicleInspectionData extends InspectionData implements Serializable
{
    // Appends the elements a TrailerInspectionData fill method builds.
    private void addElementsOf(TrailerInspectionData list)
    {
        // Adds the element objects themselves, not copies; the calling method does not keep the
        // temporary TrailerInspectionData, so edits made through this checklist reach those same
        // objects. An empty source list adds nothing.
        getElements().addAll(list.getElements());
    }

    /**
     * Quebec list 1, form code 3. A new TrailerInspectionData per call starts with an empty list,
     * so only this form's elements move over.
     */
    public void fillForCanadaQuebecList1()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaQuebecList1();
        addElementsOf(list);
    }

    /**
     * Quebec list 2, form code 4.
     */
    public void fillForCanadaQuebecList2()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaQuebecList2();
        addElementsOf(list);
    }

    /**
     * Quebec list 3, form code 5.
     */
    public void fillForCanadaQuebecList3()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaQuebecList3();
        addElementsOf(list);
    }

    /**
     * Canada Schedule 1, form code 2.
     */
    public void fillForCanadaSchedule1()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaSchedule1();
        addElementsOf(list);
    }

    /**
     * Form code 9 (CANADA_SCHEDULE_1_WITHOUT_CTPAT), built by its own trailer method rather than
     * by filtering Schedule 1.
     */
    public void fillForCanadaSchedule1WithOutCTPAT()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaSchedule1WithOutCTPAT();
        addElementsOf(list);
    }

    /**
     * Canada Schedule 2, form code 7.
     */
    public void fillForCanadaSchedule2()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaSchedule2();
        addElementsOf(list);
    }

    /**
     * Canada Schedule 3, form code 8.
     */
    public void fillForCanadaSchedule3()
    {
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillForCanadaSchedule3();
        addElementsOf(list);
    }

    /**
     * Crane checklist (form code 6): one element, indices 0-12, ids 922-934, minor points
     * before major ones.
     */
    public void fillForCrane()
    {
        // The single heading: no heading defect id (0), form code 6, category 3. Each point below
        // repeats form 6 and category 3 and passes this heading's resource as its parent text, so
        // a point can show its heading without a link back to the element.
        InspectionElement craneElement = new InspectionElement(R.string.crane_information, 0, 6, 3);
        // Point arguments are index, text resource, server defect id, heading defect id (0 here),
        // heading resource, form code and category. Index and id rise together, so id equals index
        // + 922; for example index 5 gives 927. Stored defects are matched by that id, so
        // reordering must keep each pair.
        craneElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_crane_operator_cab, 922, 0, R.string.crane_information, 6, 3));
        craneElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_crane_controls, 923, 0, R.string.crane_information, 6, 3));
        craneElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_crane_hydraulic_system, 924, 0, R.string.crane_information, 6, 3));
        craneElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_crane_electrical_apparatus, 925, 0, R.string.crane_information, 6, 3));
        craneElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_crane_outriggers, 926, 0, R.string.crane_information, 6, 3));
        craneElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_crane_ground_conditions, 927, 0, R.string.crane_information, 6, 3));

        // Major points carry on the same sequence, index 6 and id 928, instead of restarting, so
        // ids stay unique across both lists and updatePoint, which looks in minor before major,
        // finds one point per id.
        craneElement.getMajorDefects().add(new InspectionPoint(6, R.string.text_crane_boom, 928, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(7, R.string.text_crane_wire_rope, 929, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(8, R.string.text_crane_hook_latch, 930, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_crane_sheaves, 931, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_crane_load_indicator, 932, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_crane_limit_devices, 933, 0, R.string.crane_information, 6, 3));
        craneElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_crane_brakes_clutches, 934, 0, R.string.crane_information, 6, 3));
        // Added after its points; six minor and seven major points make the 13 indices.
        getElements().add(craneElement);
    }

    public void fillTractorCustomTemplate(CustomDVIRTemplate customDVIRTemplate)
    {
        // Headings and items come from customDVIRTemplate by way of the trailer builder, so a
        // custom template gives the vehicle the same items as a trailer filled from that template.
        TrailerInspectionData list = new TrailerInspectionData();
        list.fillTrailerCustomTemplate(customDVIRTemplate);
        addElementsOf(list);
    }

    /**
     * USA checklist of the vehicle: the vehicle's CTPAT points and then the other items of the
     * driver's vehicle inspection, 44 points with indices 0-43 and ids 1-44 (the trailer's USA
     * list continues at 45). Every element and point carries 1 and 3 in the last two slots.
     */
    public void fillForUSA()
    {
        // First heading, form code 1, category 3, no heading defect id; it holds indices 0-8, five
        // minor and four major points.
        InspectionElement generalElement = new InspectionElement(R.string.text_ctpat_17, 0, 1, 3);
        // On this list the server id is always index + 1; for example index 4 has id 5. Stored
        // defects find their point through that id, so moving a point must keep its pair of
        // numbers.
        generalElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 1, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 2, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 3, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 4, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 5, 0, R.string.text_ctpat_17, 1, 3));

        // Majors continue at index 5, id 6, right after the five minors.
        generalElement.getMajorDefects().add(new InspectionPoint(5, R.string.text_bumper, 6, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(6, R.string.text_engine, 7, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(7, R.string.text_fuel_tanks, 8, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(8, R.string.text_tires, 9, 0, R.string.text_ctpat_17, 1, 3));
        getElements().add(generalElement);

        // Second heading continues at index 9 and id 10 rather than restarting, keeping every
        // index and id unique within the checklist.
        InspectionElement othersElement = new InspectionElement(R.string.text_others, 0, 1, 3);
        // Twenty-five minor points, indices 9-33, ids 10-34.
        othersElement.getMinorDefects().add(new InspectionPoint(9, R.string.text_air_compressor, 10, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(10, R.string.text_air_lines, 11, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(11, R.string.text_battery, 12, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(12, R.string.text_belts_hoses, 13, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(13, R.string.text_body, 14, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(14, R.string.text_clutch, 15, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(15, R.string.text_defroster_heater, 16, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(16, R.string.text_fluid_levels, 17, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(17, R.string.text_horn, 18, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(18, R.string.text_lights, 19, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(19, R.string.text_mirrors, 20, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(20, R.string.text_muffler, 21, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(21, R.string.text_oil_pressure, 22, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(22, R.string.text_radiator, 23, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(23, R.string.text_rear_end, 24, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(24, R.string.text_reflectors, 25, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(25, R.string.text_safety_asset, 26, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(26, R.string.text_starter, 27, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(27, R.string.text_tachograph, 28, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(28, R.string.text_tire_chains, 29, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(29, R.string.text_transmission, 30, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(30, R.string.text_trip_recorder, 31, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(31, R.string.text_windows, 32, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(32, R.string.text_windshield_wipers, 33, 0, R.string.text_others, 1, 3));
        // Last minor point; the major block starts at index 34.
        othersElement.getMinorDefects().add(new InspectionPoint(33, R.string.text_other, 34, 0, R.string.text_others, 1, 3));

        // Ten major points, indices 34-43, ids 35-44.
        othersElement.getMajorDefects().add(new InspectionPoint(34, R.string.text_brake_accessories, 35, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(35, R.string.text_brakes_parking, 36, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(36, R.string.text_brakes_service, 37, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(37, R.string.text_coupling_devices, 38, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(38, R.string.text_fifth_wheel, 39, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(39, R.string.text_frame_assembly, 40, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(40, R.string.text_front_axle, 41, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(41, R.string.text_springs, 42, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(42, R.string.text_steering, 43, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(43, R.string.text_wheels_rims, 44, 0, R.string.text_others, 1, 3));
        // On an empty object this leaves two elements and 44 points: 9 under the first heading and
        // 35 under the second.
        getElements().add(othersElement);
    }
}
