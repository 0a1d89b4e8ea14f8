/*
 * Fills the element list inherited from InspectionData with trailer inspection checklists. Each
 * fill method builds a series of InspectionElement groups and puts InspectionPoint entries into
 * each group's minor and major lists before adding the group. Eight methods build fixed checklists
 * from string resources and literal numbers; fillTrailerCustomTemplate builds one from the items
 * CustomDVIRItemBL returns for a template. No method clears getElements() first, so an instance
 * holds a single checklist only if exactly one fill method runs on it, once. Within each method
 * the first InspectionPoint argument is a running index that starts at 0 and rises by one across
 * all of that method's groups.
 */
package modelClasses.dvir;

import apollo.hos.R;

import bussinessLogic.CustomDVIRItemBL;

import java.io.Serializable;
import java.util.ArrayList;

import utils.MyApplication;

public class TrailerInspectionData extends InspectionData
		implements Serializable
{

    /**
     * Quebec list 1: a 17-point CTPAT group, then 19 numbered parts, for 20 groups and 102 points
     * (indexes 0 to 101). The three Quebec lists differ in the number passed as the third element
     * argument and the sixth point argument: 3 here, 4 in list 2 and 5 in list 3. Each point
     * repeats its element's title resource, its second argument and its last two numbers. A point
     * added by hand should copy these values from its element so that it matches its neighbours.
     */
    public void fillForCanadaQuebecList1()
    {
        // The CTPAT group has nine minor points (indexes 0 to 8) and eight major points (9 to 16).
        // Its second argument is 0 and every one of its points passes 0 as the fourth argument.
        // The numbered parts below differ: each shares a nonzero value with its points.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 3, 1);
        // Every CTPAT point repeats R.string.text_ctpat_17 as its fifth argument and passes 3 and
        // 1 as its last two. Only the index, the label resource and the third argument change from
        // one point to the next.
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 512, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 516, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 535, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 539, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 4, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 546, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 549, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 552, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 528, 0, R.string.text_ctpat_17, 3, 1));

        // The first major point takes index 9, directly after the last minor one, because the
        // index counts across both lists and does not restart for majors.
        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 532, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 555, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 520, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 558, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 561, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 543, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 564, 0, R.string.text_ctpat_17, 3, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 567, 0, R.string.text_ctpat_17, 3, 1));
        // The next group's indexes resume at 17, so in this list the CTPAT group always holds 0 to
        // 16. Adding or removing a CTPAT point would shift every index after it.
        getElements().add(ctpatElement);

        // Part 1 passes 205 as its second argument and the same 205 as the fourth argument of each
        // of its points. The points' third arguments run on from it: 206 and 207 for the two
        // minors (indexes 17, 18) and 208 to 213 for the six majors (19 to 24).
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1_list_1, 205, 3, 2);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_1_1, 206, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_1_2, 207, 205, R.string.text_part_1_list_1, 3, 2));

        part1Element.getMajorDefects().add(new InspectionPoint(19, R.string.text_major_1_A, 208, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_1_B, 209, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(21, R.string.text_major_1_C, 210, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(22, R.string.text_major_1_D, 211, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(23, R.string.text_major_1_E, 212, 205, R.string.text_part_1_list_1, 3, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(24, R.string.text_major_1_F, 213, 205, R.string.text_part_1_list_1, 3, 2));
        getElements().add(part1Element);

        // Part 2 follows the same pattern: 214 heads two minors, 215 and 216 (indexes 25, 26), and
        // three majors, 217 to 219 (27 to 29). The element's value is always one below its first
        // point's third argument.
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2_list_1, 214, 3, 2);
        part2Element.getMinorDefects().add(new InspectionPoint(25, R.string.text_minor_2_1, 215, 214, R.string.text_part_2_list_1, 3, 2));
        part2Element.getMinorDefects().add(new InspectionPoint(26, R.string.text_minor_2_2, 216, 214, R.string.text_part_2_list_1, 3, 2));

        part2Element.getMajorDefects().add(new InspectionPoint(27, R.string.text_major_2_A, 217, 214, R.string.text_part_2_list_1, 3, 2));
        part2Element.getMajorDefects().add(new InspectionPoint(28, R.string.text_major_2_B, 218, 214, R.string.text_part_2_list_1, 3, 2));
        part2Element.getMajorDefects().add(new InspectionPoint(29, R.string.text_major_2_C, 219, 214, R.string.text_part_2_list_1, 3, 2));
        getElements().add(part2Element);

        // Part 3 has a single minor point, 221 under 220 at index 30, and no majors, so its major
        // list stays as the constructor left it.
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3_list_1, 220, 3, 2);
        part3Element.getMinorDefects().add(new InspectionPoint(30, R.string.text_minor_3_1, 221, 220, R.string.text_part_3_list_1, 3, 2));
        getElements().add(part3Element);

        // Part 4: 222 heads minors 223 and 224 (indexes 31, 32) and one major, 225 (index 33).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4_list_1, 222, 3, 2);
        part4Element.getMinorDefects().add(new InspectionPoint(31, R.string.text_minor_4_1, 223, 222, R.string.text_part_4_list_1, 3, 2));
        part4Element.getMinorDefects().add(new InspectionPoint(32, R.string.text_minor_4_2, 224, 222, R.string.text_part_4_list_1, 3, 2));

        part4Element.getMajorDefects().add(new InspectionPoint(33, R.string.text_major_4_A, 225, 222, R.string.text_part_4_list_1, 3, 2));
        getElements().add(part4Element);

        // Part 5: 226 heads three minors, 227 to 229 (indexes 34 to 36), and two majors, 230 and
        // 231 (37, 38).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5_list_1, 226, 3, 2);
        part5Element.getMinorDefects().add(new InspectionPoint(34, R.string.text_minor_5_1, 227, 226, R.string.text_part_5_list_1, 3, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(35, R.string.text_minor_5_2, 228, 226, R.string.text_part_5_list_1, 3, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(36, R.string.text_minor_5_3, 229, 226, R.string.text_part_5_list_1, 3, 2));

        part5Element.getMajorDefects().add(new InspectionPoint(37, R.string.text_major_5_A, 230, 226, R.string.text_part_5_list_1, 3, 2));
        part5Element.getMajorDefects().add(new InspectionPoint(38, R.string.text_major_5_B, 231, 226, R.string.text_part_5_list_1, 3, 2));
        getElements().add(part5Element);

        // Part 6: 232 heads minors 233 and 234 at indexes 39 and 40, and major 235 at index 41.
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6_list_1, 232, 3, 2);
        part6Element.getMinorDefects().add(new InspectionPoint(39, R.string.text_minor_6_1, 233, 232, R.string.text_part_6_list_1, 3, 2));
        part6Element.getMinorDefects().add(new InspectionPoint(40, R.string.text_minor_6_2, 234, 232, R.string.text_part_6_list_1, 3, 2));

        part6Element.getMajorDefects().add(new InspectionPoint(41, R.string.text_major_6_A, 235, 232, R.string.text_part_6_list_1, 3, 2));
        getElements().add(part6Element);

        // Part 7 has only minors: 237 and 238 under 236, at indexes 42 and 43.
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7_list_1, 236, 3, 2);
        part7Element.getMinorDefects().add(new InspectionPoint(42, R.string.text_minor_7_1, 237, 236, R.string.text_part_7_list_1, 3, 2));
        part7Element.getMinorDefects().add(new InspectionPoint(43, R.string.text_minor_7_2, 238, 236, R.string.text_part_7_list_1, 3, 2));
        getElements().add(part7Element);

        // Part 8: 239 heads one minor, 240 (index 44), and two majors, 241 and 242 (45, 46).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8_list_1, 239, 3, 2);
        part8Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_8_1, 240, 239, R.string.text_part_8_list_1, 3, 2));

        part8Element.getMajorDefects().add(new InspectionPoint(45, R.string.text_major_8_A, 241, 239, R.string.text_part_8_list_1, 3, 2));
        part8Element.getMajorDefects().add(new InspectionPoint(46, R.string.text_major_8_B, 242, 239, R.string.text_part_8_list_1, 3, 2));
        getElements().add(part8Element);

        // Part 9 holds nine points, as do parts 14, 18 and 19: five minors, 244 to 248 (indexes 47
        // to 51), and four majors, 249 to 252 (52 to 55), all under 243.
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9_list_1, 243, 3, 2);
        part9Element.getMinorDefects().add(new InspectionPoint(47, R.string.text_minor_9_1, 244, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(48, R.string.text_minor_9_2, 245, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(49, R.string.text_minor_9_3, 246, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(50, R.string.text_minor_9_4, 247, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(51, R.string.text_minor_9_5, 248, 243, R.string.text_part_9_list_1, 3, 2));

        part9Element.getMajorDefects().add(new InspectionPoint(52, R.string.text_major_9_A, 249, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(53, R.string.text_major_9_B, 250, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(54, R.string.text_major_9_C, 251, 243, R.string.text_part_9_list_1, 3, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(55, R.string.text_major_9_D, 252, 243, R.string.text_part_9_list_1, 3, 2));
        getElements().add(part9Element);

        // Part 10: 253 heads one minor, 254 (index 56), and one major, 255 (57).
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10_list_1, 253, 3, 2);
        part10Element.getMinorDefects().add(new InspectionPoint(56, R.string.text_minor_10_1, 254, 253, R.string.text_part_10_list_1, 3, 2));

        part10Element.getMajorDefects().add(new InspectionPoint(57, R.string.text_major_10_A, 255, 253, R.string.text_part_10_list_1, 3, 2));
        getElements().add(part10Element);

        // Part 11 has three minors, 257 to 259 under 256 (indexes 58 to 60), and no majors.
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11_list_1, 256, 3, 2);
        part11Element.getMinorDefects().add(new InspectionPoint(58, R.string.text_minor_11_1, 257, 256, R.string.text_part_11_list_1, 3, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(59, R.string.text_minor_11_2, 258, 256, R.string.text_part_11_list_1, 3, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(60, R.string.text_minor_11_3, 259, 256, R.string.text_part_11_list_1, 3, 2));
        getElements().add(part11Element);

        // Part 12: 260 heads minors 261 and 262 (indexes 61, 62) and majors 263 to 265 (63 to 65).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12_list_1, 260, 3, 2);
        part12Element.getMinorDefects().add(new InspectionPoint(61, R.string.text_minor_12_1, 261, 260, R.string.text_part_12_list_1, 3, 2));
        part12Element.getMinorDefects().add(new InspectionPoint(62, R.string.text_minor_12_2, 262, 260, R.string.text_part_12_list_1, 3, 2));

        part12Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_12_A, 263, 260, R.string.text_part_12_list_1, 3, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_12_B, 264, 260, R.string.text_part_12_list_1, 3, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(65, R.string.text_major_12_C, 265, 260, R.string.text_part_12_list_1, 3, 2));
        getElements().add(part12Element);

        // Part 13: 266 heads minor 267 (index 66) and major 268 (67).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13_list_1, 266, 3, 2);
        part13Element.getMinorDefects().add(new InspectionPoint(66, R.string.text_minor_13_1, 267, 266, R.string.text_part_13_list_1, 3, 2));

        part13Element.getMajorDefects().add(new InspectionPoint(67, R.string.text_major_13_A, 268, 266, R.string.text_part_13_list_1, 3, 2));
        getElements().add(part13Element);

        // Part 14 has the most majors in this list: seven, 272 to 278 (indexes 70 to 76). They
        // follow two minors, 270 and 271 (68, 69), all under 269.
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14_list_1, 269, 3, 2);
        part14Element.getMinorDefects().add(new InspectionPoint(68, R.string.text_minor_14_1, 270, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMinorDefects().add(new InspectionPoint(69, R.string.text_minor_14_2, 271, 269, R.string.text_part_14_list_1, 3, 2));

        part14Element.getMajorDefects().add(new InspectionPoint(70, R.string.text_major_14_A, 272, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(71, R.string.text_major_14_B, 273, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(72, R.string.text_major_14_C, 274, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(73, R.string.text_major_14_D, 275, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(74, R.string.text_major_14_E, 276, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_14_F, 277, 269, R.string.text_part_14_list_1, 3, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(76, R.string.text_major_14_G, 278, 269, R.string.text_part_14_list_1, 3, 2));
        getElements().add(part14Element);

        // Part 15 has no minor points. Its three majors, 280 to 282 (indexes 77 to 79), sit under
        // 279, and its minor list is never touched.
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15_list_1, 279, 3, 2);
        part15Element.getMajorDefects().add(new InspectionPoint(77, R.string.text_major_15_A, 280, 279, R.string.text_part_15_list_1, 3, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(78, R.string.text_major_15_B, 281, 279, R.string.text_part_15_list_1, 3, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(79, R.string.text_major_15_C, 282, 279, R.string.text_part_15_list_1, 3, 2));
        getElements().add(part15Element);

        // Part 16: 283 heads minor 284 (index 80) and major 285 (81).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16_list_1, 283, 3, 2);
        part16Element.getMinorDefects().add(new InspectionPoint(80, R.string.text_minor_16_1, 284, 283, R.string.text_part_16_list_1, 3, 2));

        part16Element.getMajorDefects().add(new InspectionPoint(81, R.string.text_major_16_A, 285, 283, R.string.text_part_16_list_1, 3, 2));
        getElements().add(part16Element);

        // Part 17: 286 heads minor 287 (index 82) and major 288 (83).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17_list_1, 286, 3, 2);
        part17Element.getMinorDefects().add(new InspectionPoint(82, R.string.text_minor_17_1, 287, 286, R.string.text_part_17_list_1, 3, 2));

        part17Element.getMajorDefects().add(new InspectionPoint(83, R.string.text_major_17_A, 288, 286, R.string.text_part_17_list_1, 3, 2));
        getElements().add(part17Element);

        // Part 18: 289 heads five minors, 290 to 294 (indexes 84 to 88), and four majors, 295 to
        // 298 (89 to 92).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18_list_1, 289, 3, 2);
        part18Element.getMinorDefects().add(new InspectionPoint(84, R.string.text_minor_18_1, 290, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_18_2, 291, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(86, R.string.text_minor_18_3, 292, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(87, R.string.text_minor_18_4, 293, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(88, R.string.text_minor_18_5, 294, 289, R.string.text_part_18_list_1, 3, 2));

        part18Element.getMajorDefects().add(new InspectionPoint(89, R.string.text_major_18_A, 295, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(90, R.string.text_major_18_B, 296, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(91, R.string.text_major_18_C, 297, 289, R.string.text_part_18_list_1, 3, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(92, R.string.text_major_18_D, 298, 289, R.string.text_part_18_list_1, 3, 2));
        getElements().add(part18Element);

        // Part 19 is the last group: 299 heads minors 300 to 304 (indexes 93 to 97) and majors 305
        // to 308 (98 to 101). Index 101 is the highest this method assigns.
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19_list_1, 299, 3, 2);
        part19Element.getMinorDefects().add(new InspectionPoint(93, R.string.text_minor_19_1, 300, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(94, R.string.text_minor_19_2, 301, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(95, R.string.text_minor_19_3, 302, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(96, R.string.text_minor_19_4, 303, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(97, R.string.text_minor_19_5, 304, 299, R.string.text_part_19_list_1, 3, 2));

        part19Element.getMajorDefects().add(new InspectionPoint(98, R.string.text_major_19_A, 305, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(99, R.string.text_major_19_B, 306, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(100, R.string.text_major_19_C, 307, 299, R.string.text_part_19_list_1, 3, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(101, R.string.text_major_19_D, 308, 299, R.string.text_part_19_list_1, 3, 2));
        // After this add, the method has appended 20 groups: the CTPAT group and parts 1 to 19.
        getElements().add(part19Element);
    }

    /**
     * Quebec list 2 has the same layout as list 1, with 4 in place of 3 and its own title
     * resources. It has 20 parts, 21 groups and 109 points (indexes 0 to 108). Of the Quebec
     * lists, only lists 2 and 3 have a part 20.
     */
    public void fillForCanadaQuebecList2()
    {
        // The CTPAT group for list 2 has the same 17 labels and the same index split as list 1
        // (minors 0 to 8, majors 9 to 16), with 4 and 1 as its last two arguments. Most of its
        // third arguments are one higher than in list 1: 512 becomes 513, and 516 becomes 517.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 4, 1);
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 513, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 517, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 536, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 540, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 4, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 547, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 550, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 553, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 529, 0, R.string.text_ctpat_17, 4, 1));

        // The majors start at index 9 here, as in every CTPAT group, because nine minors precede
        // them.
        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 533, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 556, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 521, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 559, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 562, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 544, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 565, 0, R.string.text_ctpat_17, 4, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 568, 0, R.string.text_ctpat_17, 4, 1));
        // Parts resume at index 17, as in list 1, so indexes that match across the Quebec lists
        // refer to the same position in the CTPAT group.
        getElements().add(ctpatElement);

        // Part 1 of list 2: 309 heads minors 310 and 311 (indexes 17, 18) and only two majors, 312
        // and 313 (19, 20). These use the C and F resources, where list 1 has six majors.
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1_list_2, 309, 4, 2);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_2_1_1, 310, 309, R.string.text_part_1_list_2, 4, 2));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_2_1_2, 311, 309, R.string.text_part_1_list_2, 4, 2));

        part1Element.getMajorDefects().add(new InspectionPoint(19, R.string.text_major_2_1_C, 312, 309, R.string.text_part_1_list_2, 4, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_2_1_F, 313, 309, R.string.text_part_1_list_2, 4, 2));
        getElements().add(part1Element);

        // Part 2: 314 heads three minors, 315 to 317 (indexes 21 to 23), and two majors, 318 and
        // 319 (24, 25). List 1 has these counts the other way round.
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2_list_2, 314, 4, 2);
        part2Element.getMinorDefects().add(new InspectionPoint(21, R.string.text_minor_2_2_1, 315, 314, R.string.text_part_2_list_2, 4, 2));
        part2Element.getMinorDefects().add(new InspectionPoint(22, R.string.text_minor_2_2_2, 316, 314, R.string.text_part_2_list_2, 4, 2));
        part2Element.getMinorDefects().add(new InspectionPoint(23, R.string.text_minor_2_2_3, 317, 314, R.string.text_part_2_list_2, 4, 2));

        part2Element.getMajorDefects().add(new InspectionPoint(24, R.string.text_major_2_2_A, 318, 314, R.string.text_part_2_list_2, 4, 2));
        part2Element.getMajorDefects().add(new InspectionPoint(25, R.string.text_major_2_2_B, 319, 314, R.string.text_part_2_list_2, 4, 2));
        getElements().add(part2Element);

        // Part 3: a single minor, 321 under 320 at index 26. It has the same shape in all three
        // Quebec lists.
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3_list_2, 320, 4, 2);
        part3Element.getMinorDefects().add(new InspectionPoint(26, R.string.text_minor_2_3_1, 321, 320, R.string.text_part_3_list_2, 4, 2));
        getElements().add(part3Element);

        // Part 4: 322 heads minors 323 and 324 (indexes 27, 28) and major 325 (29), the same
        // two-and-one shape as lists 1 and 3.
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4_list_2, 322, 4, 2);
        part4Element.getMinorDefects().add(new InspectionPoint(27, R.string.text_minor_2_4_1, 323, 322, R.string.text_part_4_list_2, 4, 2));
        part4Element.getMinorDefects().add(new InspectionPoint(28, R.string.text_minor_2_4_2, 324, 322, R.string.text_part_4_list_2, 4, 2));

        part4Element.getMajorDefects().add(new InspectionPoint(29, R.string.text_major_2_4_A, 325, 322, R.string.text_part_4_list_2, 4, 2));
        getElements().add(part4Element);

        // Part 5: 326 heads minors 327 to 329 (indexes 30 to 32) and majors 330 and 331 (33, 34).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5_list_2, 326, 4, 2);
        part5Element.getMinorDefects().add(new InspectionPoint(30, R.string.text_minor_2_5_1, 327, 326, R.string.text_part_5_list_2, 4, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(31, R.string.text_minor_2_5_2, 328, 326, R.string.text_part_5_list_2, 4, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(32, R.string.text_minor_2_5_3, 329, 326, R.string.text_part_5_list_2, 4, 2));

        part5Element.getMajorDefects().add(new InspectionPoint(33, R.string.text_major_2_5_A, 330, 326, R.string.text_part_5_list_2, 4, 2));
        part5Element.getMajorDefects().add(new InspectionPoint(34, R.string.text_major_2_5_B, 331, 326, R.string.text_part_5_list_2, 4, 2));
        getElements().add(part5Element);

        // Part 6: 332 heads minors 333 and 334 (indexes 35, 36) and major 335 (37).
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6_list_2, 332, 4, 2);
        part6Element.getMinorDefects().add(new InspectionPoint(35, R.string.text_minor_2_6_1, 333, 332, R.string.text_part_6_list_2, 4, 2));
        part6Element.getMinorDefects().add(new InspectionPoint(36, R.string.text_minor_2_6_2, 334, 332, R.string.text_part_6_list_2, 4, 2));

        part6Element.getMajorDefects().add(new InspectionPoint(37, R.string.text_major_2_6_A, 335, 332, R.string.text_part_6_list_2, 4, 2));
        getElements().add(part6Element);

        // Part 7 has only minors: 337 and 338 under 336 (indexes 38, 39).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7_list_2, 336, 4, 2);
        part7Element.getMinorDefects().add(new InspectionPoint(38, R.string.text_minor_2_7_1, 337, 336, R.string.text_part_7_list_2, 4, 2));
        part7Element.getMinorDefects().add(new InspectionPoint(39, R.string.text_minor_2_7_2, 338, 336, R.string.text_part_7_list_2, 4, 2));
        getElements().add(part7Element);

        // Part 8: 339 heads minor 340 (index 40) and majors 341 and 342 (41, 42).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8_list_2, 339, 4, 2);
        part8Element.getMinorDefects().add(new InspectionPoint(40, R.string.text_minor_2_8_1, 340, 339, R.string.text_part_8_list_2, 4, 2));

        part8Element.getMajorDefects().add(new InspectionPoint(41, R.string.text_major_2_8_A, 341, 339, R.string.text_part_8_list_2, 4, 2));
        part8Element.getMajorDefects().add(new InspectionPoint(42, R.string.text_major_2_8_B, 342, 339, R.string.text_part_8_list_2, 4, 2));
        getElements().add(part8Element);

        // Part 9: 343 heads five minors, 344 to 348 (indexes 43 to 47), and four majors, 349 to
        // 352 (48 to 51).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9_list_2, 343, 4, 2);
        part9Element.getMinorDefects().add(new InspectionPoint(43, R.string.text_minor_2_9_1, 344, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_2_9_2, 345, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(45, R.string.text_minor_2_9_3, 346, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(46, R.string.text_minor_2_9_4, 347, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(47, R.string.text_minor_2_9_5, 348, 343, R.string.text_part_9_list_2, 4, 2));

        part9Element.getMajorDefects().add(new InspectionPoint(48, R.string.text_major_2_9_A, 349, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(49, R.string.text_major_2_9_B, 350, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(50, R.string.text_major_2_9_C, 351, 343, R.string.text_part_9_list_2, 4, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(51, R.string.text_major_2_9_D, 352, 343, R.string.text_part_9_list_2, 4, 2));
        getElements().add(part9Element);

        // Part 10 has three majors here, 355 to 357 (indexes 53 to 55), where list 1 has one. They
        // follow minor 354 (index 52), all under 353.
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10_list_2, 353, 4, 2);
        part10Element.getMinorDefects().add(new InspectionPoint(52, R.string.text_minor_2_10_1, 354, 353, R.string.text_part_10_list_2, 4, 2));

        part10Element.getMajorDefects().add(new InspectionPoint(53, R.string.text_major_2_10_A, 355, 353, R.string.text_part_10_list_2, 4, 2));
        part10Element.getMajorDefects().add(new InspectionPoint(54, R.string.text_major_2_10_B, 356, 353, R.string.text_part_10_list_2, 4, 2));
        part10Element.getMajorDefects().add(new InspectionPoint(55, R.string.text_major_2_10_C, 357, 353, R.string.text_part_10_list_2, 4, 2));
        getElements().add(part10Element);

        // Part 11 has four minors, 359 to 362 under 358 (indexes 56 to 59), one more than list 1,
        // and no majors.
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11_list_2, 358, 4, 2);
        part11Element.getMinorDefects().add(new InspectionPoint(56, R.string.text_minor_2_11_1, 359, 358, R.string.text_part_11_list_2, 4, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(57, R.string.text_minor_2_11_2, 360, 358, R.string.text_part_11_list_2, 4, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(58, R.string.text_minor_2_11_3, 361, 358, R.string.text_part_11_list_2, 4, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(59, R.string.text_minor_2_11_4, 362, 358, R.string.text_part_11_list_2, 4, 2));
        getElements().add(part11Element);

        // Part 12: 363 heads minors 364 and 365 (indexes 60, 61) and majors 366 to 368 (62 to 64).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12_list_2, 363, 4, 2);
        part12Element.getMinorDefects().add(new InspectionPoint(60, R.string.text_minor_2_12_1, 364, 363, R.string.text_part_12_list_2, 4, 2));
        part12Element.getMinorDefects().add(new InspectionPoint(61, R.string.text_minor_2_12_2, 365, 363, R.string.text_part_12_list_2, 4, 2));

        part12Element.getMajorDefects().add(new InspectionPoint(62, R.string.text_major_2_12_A, 366, 363, R.string.text_part_12_list_2, 4, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_2_12_B, 367, 363, R.string.text_part_12_list_2, 4, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_2_12_C, 368, 363, R.string.text_part_12_list_2, 4, 2));
        getElements().add(part12Element);

        // Part 13: 369 heads minor 370 (index 65) and major 371 (66).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13_list_2, 369, 4, 2);
        part13Element.getMinorDefects().add(new InspectionPoint(65, R.string.text_minor_2_13_1, 370, 369, R.string.text_part_13_list_2, 4, 2));

        part13Element.getMajorDefects().add(new InspectionPoint(66, R.string.text_major_2_13_A, 371, 369, R.string.text_part_13_list_2, 4, 2));
        getElements().add(part13Element);

        // Part 14: 372 heads minors 373 and 374 (indexes 67, 68) and seven majors, 375 to 381 (69
        // to 75), the same shape as list 1.
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14_list_2, 372, 4, 2);
        part14Element.getMinorDefects().add(new InspectionPoint(67, R.string.text_minor_2_14_1, 373, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMinorDefects().add(new InspectionPoint(68, R.string.text_minor_2_14_2, 374, 372, R.string.text_part_14_list_2, 4, 2));

        part14Element.getMajorDefects().add(new InspectionPoint(69, R.string.text_major_2_14_A, 375, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(70, R.string.text_major_2_14_B, 376, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(71, R.string.text_major_2_14_C, 377, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(72, R.string.text_major_2_14_D, 378, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(73, R.string.text_major_2_14_E, 379, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(74, R.string.text_major_2_14_F, 380, 372, R.string.text_part_14_list_2, 4, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_2_14_G, 381, 372, R.string.text_part_14_list_2, 4, 2));
        getElements().add(part14Element);

        // Part 15 has only majors: 383 to 385 under 382 (indexes 76 to 78).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15_list_2, 382, 4, 2);
        part15Element.getMajorDefects().add(new InspectionPoint(76, R.string.text_major_2_15_A, 383, 382, R.string.text_part_15_list_2, 4, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(77, R.string.text_major_2_15_B, 384, 382, R.string.text_part_15_list_2, 4, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(78, R.string.text_major_2_15_C, 385, 382, R.string.text_part_15_list_2, 4, 2));
        getElements().add(part15Element);

        // Part 16: 386 heads minor 387 (index 79) and major 388 (80).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16_list_2, 386, 4, 2);
        part16Element.getMinorDefects().add(new InspectionPoint(79, R.string.text_minor_2_16_1, 387, 386, R.string.text_part_16_list_2, 4, 2));

        part16Element.getMajorDefects().add(new InspectionPoint(80, R.string.text_major_2_16_A, 388, 386, R.string.text_part_16_list_2, 4, 2));
        getElements().add(part16Element);

        // Part 17: 389 heads minor 390 (index 81) and major 391 (82).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17_list_2, 389, 4, 2);
        part17Element.getMinorDefects().add(new InspectionPoint(81, R.string.text_minor_2_17_1, 390, 389, R.string.text_part_17_list_2, 4, 2));

        part17Element.getMajorDefects().add(new InspectionPoint(82, R.string.text_major_2_17_A, 391, 389, R.string.text_part_17_list_2, 4, 2));
        getElements().add(part17Element);

        // Part 18: 392 heads minors 393 to 397 (indexes 83 to 87) and majors 398 to 401 (88 to
        // 91).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18_list_2, 392, 4, 2);
        part18Element.getMinorDefects().add(new InspectionPoint(83, R.string.text_minor_2_18_1, 393, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(84, R.string.text_minor_2_18_2, 394, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_2_18_3, 395, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(86, R.string.text_minor_2_18_4, 396, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(87, R.string.text_minor_2_18_5, 397, 392, R.string.text_part_18_list_2, 4, 2));

        part18Element.getMajorDefects().add(new InspectionPoint(88, R.string.text_major_2_18_A, 398, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(89, R.string.text_major_2_18_B, 399, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(90, R.string.text_major_2_18_C, 400, 392, R.string.text_part_18_list_2, 4, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(91, R.string.text_major_2_18_D, 401, 392, R.string.text_part_18_list_2, 4, 2));
        getElements().add(part18Element);

        // Part 19: 402 heads minors 403 to 407 (indexes 92 to 96) and majors 408 to 411 (97 to
        // 100).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19_list_2, 402, 4, 2);
        part19Element.getMinorDefects().add(new InspectionPoint(92, R.string.text_minor_2_19_1, 403, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(93, R.string.text_minor_2_19_2, 404, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(94, R.string.text_minor_2_19_3, 405, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(95, R.string.text_minor_2_19_4, 406, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(96, R.string.text_minor_2_19_5, 407, 402, R.string.text_part_19_list_2, 4, 2));

        part19Element.getMajorDefects().add(new InspectionPoint(97, R.string.text_major_2_19_A, 408, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(98, R.string.text_major_2_19_B, 409, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(99, R.string.text_major_2_19_C, 410, 402, R.string.text_part_19_list_2, 4, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(100, R.string.text_major_2_19_D, 411, 402, R.string.text_part_19_list_2, 4, 2));
        getElements().add(part19Element);

        // Part 20 holds eight minors and no majors: 413 to 420 under 412, at indexes 101 to 108.
        // Index 108 is the highest this method assigns.
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20_list_2, 412, 4, 2);
        part20Element.getMinorDefects().add(new InspectionPoint(101, R.string.text_minor_2_20_1, 413, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(102, R.string.text_minor_2_20_2, 414, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(103, R.string.text_minor_2_20_3, 415, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(104, R.string.text_minor_2_20_4, 416, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(105, R.string.text_minor_2_20_5, 417, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(106, R.string.text_minor_2_20_6, 418, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(107, R.string.text_minor_2_20_7, 419, 412, R.string.text_part_20_list_2, 4, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(108, R.string.text_minor_2_20_8, 420, 412, R.string.text_part_20_list_2, 4, 2));
        // The method ends with 21 groups added: the CTPAT group and parts 1 to 20.
        getElements().add(part20Element);
    }

    /**
     * Quebec list 3 uses 5 where list 1 uses 3. It has 21 groups and 87 points (indexes 0 to 86).
     * Several parts are smaller than in list 2: parts 14, 17 and 18 keep fewer points, and part 2
     * has no majors.
     */
    public void fillForCanadaQuebecList3()
    {
        // The CTPAT group for list 3 has 5 and 1 as its last two arguments. Most of its third
        // arguments are one above list 2's (513 becomes 514, 517 becomes 518), and its indexes are
        // again 0 to 16.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 5, 1);
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 514, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 518, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_drive_shafts, 537, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 541, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 4, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 548, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 551, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 554, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 530, 0, R.string.text_ctpat_17, 5, 1));

        // The majors again begin at index 9. Each third argument here is one more than the
        // matching list 2 value for the same label.
        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 534, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 557, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 522, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 560, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 563, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 545, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 566, 0, R.string.text_ctpat_17, 5, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 569, 0, R.string.text_ctpat_17, 5, 1));
        getElements().add(ctpatElement);

        // Part 1: 421 heads minors 422 and 423 (indexes 17, 18) and majors 424 and 425 (19, 20),
        // the same two-and-two shape as list 2.
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1_list_3, 421, 5, 2);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_3_1_1, 422, 421, R.string.text_part_1_list_3, 5, 2));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_3_1_2, 423, 421, R.string.text_part_1_list_3, 5, 2));

        part1Element.getMajorDefects().add(new InspectionPoint(19, R.string.text_major_3_1_C, 424, 421, R.string.text_part_1_list_3, 5, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_3_1_F, 425, 421, R.string.text_part_1_list_3, 5, 2));
        getElements().add(part1Element);

        // Part 2 has only two minors, 427 and 428 under 426 (indexes 21, 22), which use the _2 and
        // _3 resources. No majors are added.
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2_list_3, 426, 5, 2);
        part2Element.getMinorDefects().add(new InspectionPoint(21, R.string.text_minor_3_2_2, 427, 426, R.string.text_part_2_list_3, 5, 2));
        part2Element.getMinorDefects().add(new InspectionPoint(22, R.string.text_minor_3_2_3, 428, 426, R.string.text_part_2_list_3, 5, 2));
        getElements().add(part2Element);

        // Part 3: a single minor, 430 under 429 (index 23).
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3_list_3, 429, 5, 2);
        part3Element.getMinorDefects().add(new InspectionPoint(23, R.string.text_minor_3_3_1, 430, 429, R.string.text_part_3_list_3, 5, 2));
        getElements().add(part3Element);

        // Part 4: 431 heads minors 432 and 433 (indexes 24, 25) and major 434 (26).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4_list_3, 431, 5, 2);
        part4Element.getMinorDefects().add(new InspectionPoint(24, R.string.text_minor_3_4_1, 432, 431, R.string.text_part_4_list_3, 5, 2));
        part4Element.getMinorDefects().add(new InspectionPoint(25, R.string.text_minor_3_4_2, 433, 431, R.string.text_part_4_list_3, 5, 2));

        part4Element.getMajorDefects().add(new InspectionPoint(26, R.string.text_major_3_4_A, 434, 431, R.string.text_part_4_list_3, 5, 2));
        getElements().add(part4Element);

        // Part 5: 435 heads minors 436 to 438 (indexes 27 to 29) and majors 439 and 440 (30, 31).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5_list_3, 435, 5, 2);
        part5Element.getMinorDefects().add(new InspectionPoint(27, R.string.text_minor_3_5_1, 436, 435, R.string.text_part_5_list_3, 5, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(28, R.string.text_minor_3_5_2, 437, 435, R.string.text_part_5_list_3, 5, 2));
        part5Element.getMinorDefects().add(new InspectionPoint(29, R.string.text_minor_3_5_3, 438, 435, R.string.text_part_5_list_3, 5, 2));

        part5Element.getMajorDefects().add(new InspectionPoint(30, R.string.text_major_3_5_A, 439, 435, R.string.text_part_5_list_3, 5, 2));
        part5Element.getMajorDefects().add(new InspectionPoint(31, R.string.text_major_3_5_B, 440, 435, R.string.text_part_5_list_3, 5, 2));
        getElements().add(part5Element);

        // Part 6: 441 heads minors 442 and 443 (indexes 32, 33) and major 444 (34).
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6_list_3, 441, 5, 2);
        part6Element.getMinorDefects().add(new InspectionPoint(32, R.string.text_minor_3_6_1, 442, 441, R.string.text_part_6_list_3, 5, 2));
        part6Element.getMinorDefects().add(new InspectionPoint(33, R.string.text_minor_3_6_2, 443, 441, R.string.text_part_6_list_3, 5, 2));

        part6Element.getMajorDefects().add(new InspectionPoint(34, R.string.text_major_3_6_A, 444, 441, R.string.text_part_6_list_3, 5, 2));
        getElements().add(part6Element);

        // Part 7 has minors only: 446 and 447 under 445 (indexes 35, 36).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7_list_3, 445, 5, 2);
        part7Element.getMinorDefects().add(new InspectionPoint(35, R.string.text_minor_3_7_1, 446, 445, R.string.text_part_7_list_3, 5, 2));
        part7Element.getMinorDefects().add(new InspectionPoint(36, R.string.text_minor_3_7_2, 447, 445, R.string.text_part_7_list_3, 5, 2));
        getElements().add(part7Element);

        // Part 8: 448 heads minor 449 (index 37) and majors 450 and 451 (38, 39).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8_list_3, 448, 5, 2);
        part8Element.getMinorDefects().add(new InspectionPoint(37, R.string.text_minor_3_8_1, 449, 448, R.string.text_part_8_list_3, 5, 2));

        part8Element.getMajorDefects().add(new InspectionPoint(38, R.string.text_major_3_8_A, 450, 448, R.string.text_part_8_list_3, 5, 2));
        part8Element.getMajorDefects().add(new InspectionPoint(39, R.string.text_major_3_8_B, 451, 448, R.string.text_part_8_list_3, 5, 2));
        getElements().add(part8Element);

        // Part 9: 452 heads minors 453 to 457 (indexes 40 to 44) and majors 458 to 461 (45 to 48).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9_list_3, 452, 5, 2);
        part9Element.getMinorDefects().add(new InspectionPoint(40, R.string.text_minor_3_9_1, 453, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(41, R.string.text_minor_3_9_2, 454, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(42, R.string.text_minor_3_9_3, 455, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(43, R.string.text_minor_3_9_4, 456, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_3_9_5, 457, 452, R.string.text_part_9_list_3, 5, 2));

        part9Element.getMajorDefects().add(new InspectionPoint(45, R.string.text_major_3_9_A, 458, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(46, R.string.text_major_3_9_B, 459, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(47, R.string.text_major_3_9_C, 460, 452, R.string.text_part_9_list_3, 5, 2));
        part9Element.getMajorDefects().add(new InspectionPoint(48, R.string.text_major_3_9_D, 461, 452, R.string.text_part_9_list_3, 5, 2));
        getElements().add(part9Element);

        // Part 10: 462 heads minor 463 (index 49) and two majors, 464 and 465 (50, 51). List 1 has
        // one major here and list 2 has three.
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10_list_3, 462, 5, 2);
        part10Element.getMinorDefects().add(new InspectionPoint(49, R.string.text_minor_3_10_1, 463, 462, R.string.text_part_10_list_3, 5, 2));

        part10Element.getMajorDefects().add(new InspectionPoint(50, R.string.text_major_3_10_A, 464, 462, R.string.text_part_10_list_3, 5, 2));
        part10Element.getMajorDefects().add(new InspectionPoint(51, R.string.text_major_3_10_B, 465, 462, R.string.text_part_10_list_3, 5, 2));
        getElements().add(part10Element);

        // Part 11 has minors only: 467 to 469 under 466 (indexes 52 to 54).
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11_list_3, 466, 5, 2);
        part11Element.getMinorDefects().add(new InspectionPoint(52, R.string.text_minor_3_11_1, 467, 466, R.string.text_part_11_list_3, 5, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(53, R.string.text_minor_3_11_2, 468, 466, R.string.text_part_11_list_3, 5, 2));
        part11Element.getMinorDefects().add(new InspectionPoint(54, R.string.text_minor_3_11_3, 469, 466, R.string.text_part_11_list_3, 5, 2));
        getElements().add(part11Element);

        // Part 12: 470 heads minors 471 and 472 (indexes 55, 56) and majors 473 to 475 (57 to 59).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12_list_3, 470, 5, 2);
        part12Element.getMinorDefects().add(new InspectionPoint(55, R.string.text_minor_3_12_1, 471, 470, R.string.text_part_12_list_3, 5, 2));
        part12Element.getMinorDefects().add(new InspectionPoint(56, R.string.text_minor_3_12_2, 472, 470, R.string.text_part_12_list_3, 5, 2));

        part12Element.getMajorDefects().add(new InspectionPoint(57, R.string.text_major_3_12_A, 473, 470, R.string.text_part_12_list_3, 5, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(58, R.string.text_major_3_12_B, 474, 470, R.string.text_part_12_list_3, 5, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(59, R.string.text_major_3_12_C, 475, 470, R.string.text_part_12_list_3, 5, 2));
        getElements().add(part12Element);

        // Part 13: 476 heads minor 477 (index 60) and major 478 (61).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13_list_3, 476, 5, 2);
        part13Element.getMinorDefects().add(new InspectionPoint(60, R.string.text_minor_3_13_1, 477, 476, R.string.text_part_13_list_3, 5, 2));

        part13Element.getMajorDefects().add(new InspectionPoint(61, R.string.text_major_3_13_A, 478, 476, R.string.text_part_13_list_3, 5, 2));
        getElements().add(part13Element);

        // Part 14 keeps one minor, 480 (index 62), and two majors, 481 and 482 (63, 64), all under
        // 479. The resources used are the _2, _B and _G entries, not the full set.
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14_list_3, 479, 5, 2);
        part14Element.getMinorDefects().add(new InspectionPoint(62, R.string.text_minor_3_14_2, 480, 479, R.string.text_part_14_list_3, 5, 2));

        part14Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_3_14_B, 481, 479, R.string.text_part_14_list_3, 5, 2));
        part14Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_3_14_G, 482, 479, R.string.text_part_14_list_3, 5, 2));
        getElements().add(part14Element);

        // Part 15 has only majors: 484 to 486 under 483 (indexes 65 to 67).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15_list_3, 483, 5, 2);
        part15Element.getMajorDefects().add(new InspectionPoint(65, R.string.text_major_3_15_A, 484, 483, R.string.text_part_15_list_3, 5, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(66, R.string.text_major_3_15_B, 485, 483, R.string.text_part_15_list_3, 5, 2));
        part15Element.getMajorDefects().add(new InspectionPoint(67, R.string.text_major_3_15_C, 486, 483, R.string.text_part_15_list_3, 5, 2));
        getElements().add(part15Element);

        // Part 16: 487 heads minor 488 (index 68) and major 489 (69).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16_list_3, 487, 5, 2);
        part16Element.getMinorDefects().add(new InspectionPoint(68, R.string.text_minor_3_16_1, 488, 487, R.string.text_part_16_list_3, 5, 2));

        part16Element.getMajorDefects().add(new InspectionPoint(69, R.string.text_major_3_16_A, 489, 487, R.string.text_part_16_list_3, 5, 2));
        getElements().add(part16Element);

        // Part 17 has one minor here, 491 under 490 (index 70), and no major.
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17_list_3, 490, 5, 2);
        part17Element.getMinorDefects().add(new InspectionPoint(70, R.string.text_minor_3_17_1, 491, 490, R.string.text_part_17_list_3, 5, 2));
        getElements().add(part17Element);

        // Part 18 shrinks to a single minor, 493 under 492 (index 71), where lists 1 and 2 have
        // nine points.
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18_list_3, 492, 5, 2);
        part18Element.getMinorDefects().add(new InspectionPoint(71, R.string.text_minor_3_18_1, 493, 492, R.string.text_part_18_list_3, 5, 2));
        getElements().add(part18Element);

        // Part 19: 494 heads minors 495 to 499 (indexes 72 to 76) and majors 500 to 503 (77 to
        // 80).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19_list_3, 494, 5, 2);
        part19Element.getMinorDefects().add(new InspectionPoint(72, R.string.text_minor_3_19_1, 495, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(73, R.string.text_minor_3_19_2, 496, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(74, R.string.text_minor_3_19_3, 497, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(75, R.string.text_minor_3_19_4, 498, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMinorDefects().add(new InspectionPoint(76, R.string.text_minor_3_19_5, 499, 494, R.string.text_part_19_list_3, 5, 2));

        part19Element.getMajorDefects().add(new InspectionPoint(77, R.string.text_major_3_19_A, 500, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(78, R.string.text_major_3_19_B, 501, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(79, R.string.text_major_3_19_C, 502, 494, R.string.text_part_19_list_3, 5, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(80, R.string.text_major_3_19_D, 503, 494, R.string.text_part_19_list_3, 5, 2));
        getElements().add(part19Element);

        // Part 20 has six minors, 505 to 510 under 504 (indexes 81 to 86), and no majors. Index 86
        // is the highest in this method.
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20_list_3, 504, 5, 2);
        part20Element.getMinorDefects().add(new InspectionPoint(81, R.string.text_minor_3_20_1, 505, 504, R.string.text_part_20_list_3, 5, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(82, R.string.text_minor_3_20_2, 506, 504, R.string.text_part_20_list_3, 5, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(83, R.string.text_minor_3_20_3, 507, 504, R.string.text_part_20_list_3, 5, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(84, R.string.text_minor_3_20_4, 508, 504, R.string.text_part_20_list_3, 5, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_3_20_5, 509, 504, R.string.text_part_20_list_3, 5, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(86, R.string.text_minor_3_20_6, 510, 504, R.string.text_part_20_list_3, 5, 2));
        getElements().add(part20Element);
    }

    /**
     * The Schedule 1 checklist has a CTPAT group with 2 and 1 as its last two arguments, then 23
     * parts titled by the plain text_part_N resources with 2 and 2. That makes 24 groups and 93
     * points (indexes 0 to 92). Its CTPAT labels use text_shafts where the Quebec lists use
     * text_drive_shafts.
     */
    public void fillForCanadaSchedule1()
    {
        // The third arguments of this CTPAT group mix values in the 500s with 100 to 108. Minors
        // take indexes 0 to 8 and majors 9 to 16, as in the other lists.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 2, 1);
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 511, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 515, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 100, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 538, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 523, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 101, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 102, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 103, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 527, 0, R.string.text_ctpat_17, 2, 1));

        // The CTPAT majors start at index 9 with the bumper label, in the same label order as the
        // Quebec lists.
        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 531, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 104, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 519, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 105, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 106, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 542, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 107, 0, R.string.text_ctpat_17, 2, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 108, 0, R.string.text_ctpat_17, 2, 1));
        getElements().add(ctpatElement);

        // Part 1: 109 heads minors 110 and 111 (indexes 17, 18) and five majors (19 to 23). The
        // majors' third arguments are 112 to 114, then 820 and 821, so the values inside one part
        // need not be consecutive.
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1, 109, 2, 2);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_1a, 110, 109, R.string.text_part_1, 2, 2));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_1b, 111, 109, R.string.text_part_1, 2, 2));

        part1Element.getMajorDefects().add(new InspectionPoint(19, R.string.text_major_1a, 112, 109, R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_1b, 113, 109, R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(21, R.string.text_major_1c, 114, 109, R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(22, R.string.text_major_1d, 820, 109, R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(23, R.string.text_major_1e, 821, 109, R.string.text_part_1, 2, 2));
        getElements().add(part1Element);

        // Part 2: 115 heads minor 116 (index 24) and major 117 (25).
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2, 115, 2, 2);
        part2Element.getMinorDefects().add(new InspectionPoint(24, R.string.text_minor_2a, 116, 115, R.string.text_part_2, 2, 2));

        part2Element.getMajorDefects().add(new InspectionPoint(25, R.string.text_major_2a, 117, 115, R.string.text_part_2, 2, 2));
        getElements().add(part2Element);

        // Part 3: 118 heads minor 119 (index 26) and majors 120 and 121 (27, 28).
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3, 118, 2, 2);
        part3Element.getMinorDefects().add(new InspectionPoint(26, R.string.text_minor_3a, 119, 118, R.string.text_part_3, 2, 2));

        part3Element.getMajorDefects().add(new InspectionPoint(27, R.string.text_major_3a, 120, 118, R.string.text_part_3, 2, 2));
        part3Element.getMajorDefects().add(new InspectionPoint(28, R.string.text_major_3b, 121, 118, R.string.text_part_3, 2, 2));
        getElements().add(part3Element);

        // Part 4: 122 heads minor 123 (index 29) and majors 124 to 126 (30 to 32).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4, 122, 2, 2);
        part4Element.getMinorDefects().add(new InspectionPoint(29, R.string.text_minor_4a, 123, 122, R.string.text_part_4, 2, 2));

        part4Element.getMajorDefects().add(new InspectionPoint(30, R.string.text_major_4a, 124, 122, R.string.text_part_4, 2, 2));
        part4Element.getMajorDefects().add(new InspectionPoint(31, R.string.text_major_4b, 125, 122, R.string.text_part_4, 2, 2));
        part4Element.getMajorDefects().add(new InspectionPoint(32, R.string.text_major_4c, 126, 122, R.string.text_part_4, 2, 2));
        getElements().add(part4Element);

        // Part 5 adds no minor point. Its single major, 128 under 127, takes index 33.
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5, 127, 2, 2);

        part5Element.getMajorDefects().add(new InspectionPoint(33, R.string.text_major_5a, 128, 127, R.string.text_part_5, 2, 2));
        getElements().add(part5Element);

        // Part 6: a single minor, 130 under 129 (index 34).
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6, 129, 2, 2);
        part6Element.getMinorDefects().add(new InspectionPoint(34, R.string.text_minor_6a, 130, 129, R.string.text_part_6, 2, 2));
        getElements().add(part6Element);

        // Part 7: 131 heads minor 132 (index 35) and major 133 (36).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7, 131, 2, 2);
        part7Element.getMinorDefects().add(new InspectionPoint(35, R.string.text_minor_7a, 132, 131, R.string.text_part_7, 2, 2));

        part7Element.getMajorDefects().add(new InspectionPoint(36, R.string.text_major_7a, 133, 131, R.string.text_part_7, 2, 2));
        getElements().add(part7Element);

        // Part 8: 134 heads minor 135 (index 37) and majors 136 and 137 (38, 39).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8, 134, 2, 2);
        part8Element.getMinorDefects().add(new InspectionPoint(37, R.string.text_minor_8a, 135, 134, R.string.text_part_8, 2, 2));

        part8Element.getMajorDefects().add(new InspectionPoint(38, R.string.text_major_8a, 136, 134, R.string.text_part_8, 2, 2));
        part8Element.getMajorDefects().add(new InspectionPoint(39, R.string.text_major_8b, 137, 134, R.string.text_part_8, 2, 2));
        getElements().add(part8Element);

        // Part 9: a single minor, 139 under 138 (index 40).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9, 138, 2, 2);
        part9Element.getMinorDefects().add(new InspectionPoint(40, R.string.text_minor_9a, 139, 138, R.string.text_part_9, 2, 2));
        getElements().add(part9Element);

        // Part 10: 140 heads minor 141 (index 41) and major 142 (42).
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10, 140, 2, 2);
        part10Element.getMinorDefects().add(new InspectionPoint(41, R.string.text_minor_10a, 141, 140, R.string.text_part_10, 2, 2));

        part10Element.getMajorDefects().add(new InspectionPoint(42, R.string.text_major_10a, 142, 140, R.string.text_part_10, 2, 2));
        getElements().add(part10Element);

        // Part 11: 143 heads minor 144 (index 43) and major 145 (44).
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11, 143, 2, 2);
        part11Element.getMinorDefects().add(new InspectionPoint(43, R.string.text_minor_11a, 144, 143, R.string.text_part_11, 2, 2));

        part11Element.getMajorDefects().add(new InspectionPoint(44, R.string.text_major_11a, 145, 143, R.string.text_part_11, 2, 2));
        getElements().add(part11Element);

        // Part 12: 146 heads minor 147 (index 45) and majors 148 and 149 (46, 47).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12, 146, 2, 2);
        part12Element.getMinorDefects().add(new InspectionPoint(45, R.string.text_minor_12a, 147, 146, R.string.text_part_12, 2, 2));

        part12Element.getMajorDefects().add(new InspectionPoint(46, R.string.text_major_12a, 148, 146, R.string.text_part_12, 2, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(47, R.string.text_major_12b, 149, 146, R.string.text_part_12, 2, 2));
        getElements().add(part12Element);

        // Part 13 has no minors: a single major, 151 under 150 (index 48).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13, 150, 2, 2);

        part13Element.getMajorDefects().add(new InspectionPoint(48, R.string.text_major_13a, 151, 150, R.string.text_part_13, 2, 2));
        getElements().add(part13Element);

        // Part 14 has minors only: 153 and 154 under 152 (indexes 49, 50).
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14, 152, 2, 2);
        part14Element.getMinorDefects().add(new InspectionPoint(49, R.string.text_minor_14a, 153, 152, R.string.text_part_14, 2, 2));
        part14Element.getMinorDefects().add(new InspectionPoint(50, R.string.text_minor_14b, 154, 152, R.string.text_part_14, 2, 2));
        getElements().add(part14Element);

        // Part 15: 155 heads minor 156 (index 51) and major 157 (52).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15, 155, 2, 2);
        part15Element.getMinorDefects().add(new InspectionPoint(51, R.string.text_minor_15a, 156, 155, R.string.text_part_15, 2, 2));

        part15Element.getMajorDefects().add(new InspectionPoint(52, R.string.text_major_15a, 157, 155, R.string.text_part_15, 2, 2));
        getElements().add(part15Element);

        // Part 16: a single minor, 159 under 158 (index 53).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16, 158, 2, 2);
        part16Element.getMinorDefects().add(new InspectionPoint(53, R.string.text_minor_16a, 159, 158, R.string.text_part_16, 2, 2));
        getElements().add(part16Element);

        // Part 17: 160 heads minor 161 (index 54) and six majors, 162 to 167 (55 to 60).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17, 160, 2, 2);
        part17Element.getMinorDefects().add(new InspectionPoint(54, R.string.text_minor_17a, 161, 160, R.string.text_part_17, 2, 2));

        part17Element.getMajorDefects().add(new InspectionPoint(55, R.string.text_major_17a, 162, 160, R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(56, R.string.text_major_17b, 163, 160, R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(57, R.string.text_major_17c, 164, 160, R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(58, R.string.text_major_17d, 165, 160, R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(59, R.string.text_major_17e, 166, 160, R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(60, R.string.text_major_17f, 167, 160, R.string.text_part_17, 2, 2));
        getElements().add(part17Element);

        // Part 18: 168 heads minors 169 and 170 (indexes 61, 62) and majors 171 to 174 (63 to 66).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18, 168, 2, 2);
        part18Element.getMinorDefects().add(new InspectionPoint(61, R.string.text_minor_18a, 169, 168, R.string.text_part_18, 2, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(62, R.string.text_minor_18b, 170, 168, R.string.text_part_18, 2, 2));

        part18Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_18a, 171, 168, R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_18b, 172, 168, R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(65, R.string.text_major_18c, 173, 168, R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(66, R.string.text_major_18d, 174, 168, R.string.text_part_18, 2, 2));
        getElements().add(part18Element);

        // Part 19: 175 heads minor 176 (index 67) and majors 177 and 178 (68, 69).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19, 175, 2, 2);
        part19Element.getMinorDefects().add(new InspectionPoint(67, R.string.text_minor_19a, 176, 175, R.string.text_part_19, 2, 2));

        part19Element.getMajorDefects().add(new InspectionPoint(68, R.string.text_major_19a, 177, 175, R.string.text_part_19, 2, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(69, R.string.text_major_19b, 178, 175, R.string.text_part_19, 2, 2));
        getElements().add(part19Element);

        // Part 20: 179 heads minors 180 to 182 (indexes 70 to 72) and majors 183 to 186 (73 to
        // 76).
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20, 179, 2, 2);
        part20Element.getMinorDefects().add(new InspectionPoint(70, R.string.text_minor_20a, 180, 179, R.string.text_part_20, 2, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(71, R.string.text_minor_20b, 181, 179, R.string.text_part_20, 2, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(72, R.string.text_minor_20c, 182, 179, R.string.text_part_20, 2, 2));

        part20Element.getMajorDefects().add(new InspectionPoint(73, R.string.text_major_20a, 183, 179, R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(74, R.string.text_major_20b, 184, 179, R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_20c, 185, 179, R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(76, R.string.text_major_20d, 186, 179, R.string.text_part_20, 2, 2));
        getElements().add(part20Element);

        // Part 21: 187 heads minors 188 and 189 (indexes 77, 78) and six majors (79 to 84). The
        // third major takes 822, between 191 and 192, and two resources share the 21a stem
        // (text_major_21a and text_major_21a_1).
        InspectionElement part21Element = new InspectionElement(R.string.text_part_21, 187, 2, 2);
        part21Element.getMinorDefects().add(new InspectionPoint(77, R.string.text_minor_21a, 188, 187, R.string.text_part_21, 2, 2));
        part21Element.getMinorDefects().add(new InspectionPoint(78, R.string.text_minor_21b, 189, 187, R.string.text_part_21, 2, 2));

        part21Element.getMajorDefects().add(new InspectionPoint(79, R.string.text_major_21a, 190, 187, R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(80, R.string.text_major_21a_1, 191, 187, R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(81, R.string.text_major_21b, 822, 187, R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(82, R.string.text_major_21c, 192, 187, R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(83, R.string.text_major_21d, 193, 187, R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(84, R.string.text_major_21e, 194, 187, R.string.text_part_21, 2, 2));
        getElements().add(part21Element);

        // Part 22: 195 heads minors 196 and 197 (indexes 85, 86) and majors 198 to 200 (87 to 89).
        InspectionElement part22Element = new InspectionElement(R.string.text_part_22, 195, 2, 2);
        part22Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_22a, 196, 195, R.string.text_part_22, 2, 2));
        part22Element.getMinorDefects().add(new InspectionPoint(86, R.string.text_minor_22b, 197, 195, R.string.text_part_22, 2, 2));

        part22Element.getMajorDefects().add(new InspectionPoint(87, R.string.text_major_22a, 198, 195, R.string.text_part_22, 2, 2));
        part22Element.getMajorDefects().add(new InspectionPoint(88, R.string.text_major_22b, 199, 195, R.string.text_part_22, 2, 2));
        part22Element.getMajorDefects().add(new InspectionPoint(89, R.string.text_major_22c, 200, 195, R.string.text_part_22, 2, 2));
        getElements().add(part22Element);

        // Part 23: 201 heads minors 202 and 203 (indexes 90, 91) and major 204 (92), the last
        // index in this method.
        InspectionElement part23Element = new InspectionElement(R.string.text_part_23, 201, 2, 2);
        part23Element.getMinorDefects().add(new InspectionPoint(90, R.string.text_minor_23a, 202, 201, R.string.text_part_23, 2, 2));
        part23Element.getMinorDefects().add(new InspectionPoint(91, R.string.text_minor_23b, 203, 201, R.string.text_part_23, 2, 2));

        part23Element.getMajorDefects().add(new InspectionPoint(92, R.string.text_major_23a, 204, 201, R.string.text_part_23, 2, 2));
        // The method ends with 24 groups: the CTPAT group plus parts 1 to 23.
        getElements().add(part23Element);
    }

    /**
     * This is Schedule 1 without the CTPAT group: the same 23 parts, labels and minor/major split
     * as fillForCanadaSchedule1. Indexes start at 0 with part 1, so each index is the Schedule 1
     * index minus 17; part 23's major moves from 92 to 75. Element and point values come from a
     * separate run, 823 to 921.
     */
    public void fillForCanadaSchedule1WithOutCTPAT()
    {

        // Part 1: element 823 heads minors 824 and 825 (indexes 0, 1) and majors 826 to 830 (2 to
        // 6). Each point's fourth argument is read from the element's getHosHeaderDefectId(). A
        // change to the element's value therefore needs no matching edit in its points.
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1, 823, 2, 2);
        part1Element.getMinorDefects().add(new InspectionPoint(0, R.string.text_minor_1a, 824, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        part1Element.getMinorDefects().add(new InspectionPoint(1, R.string.text_minor_1b, 825, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));

        part1Element.getMajorDefects().add(new InspectionPoint(2, R.string.text_major_1a, 826, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(3, R.string.text_major_1b, 827, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(4, R.string.text_major_1c, 828, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(5, R.string.text_major_1d, 829, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        part1Element.getMajorDefects().add(new InspectionPoint(6, R.string.text_major_1e, 830, part1Element.getHosHeaderDefectId(), R.string.text_part_1, 2, 2));
        getElements().add(part1Element);

        // Part 2: 831 heads minor 832 (index 7) and major 833 (8).
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2, 831, 2, 2);
        part2Element.getMinorDefects().add(new InspectionPoint(7, R.string.text_minor_2a, 832, part2Element.getHosHeaderDefectId(), R.string.text_part_2, 2, 2));

        part2Element.getMajorDefects().add(new InspectionPoint(8, R.string.text_major_2a, 833, part2Element.getHosHeaderDefectId(), R.string.text_part_2, 2, 2));
        getElements().add(part2Element);

        // Part 3: 834 heads minor 835 (index 9) and majors 836 and 837 (10, 11).
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3, 834, 2, 2);
        part3Element.getMinorDefects().add(new InspectionPoint(9, R.string.text_minor_3a, 835, part3Element.getHosHeaderDefectId(), R.string.text_part_3, 2, 2));

        part3Element.getMajorDefects().add(new InspectionPoint(10, R.string.text_major_3a, 836, part3Element.getHosHeaderDefectId(), R.string.text_part_3, 2, 2));
        part3Element.getMajorDefects().add(new InspectionPoint(11, R.string.text_major_3b, 837, part3Element.getHosHeaderDefectId(), R.string.text_part_3, 2, 2));
        getElements().add(part3Element);

        // Part 4: 838 heads minor 839 (index 12) and majors 840 to 842 (13 to 15).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4, 838, 2, 2);
        part4Element.getMinorDefects().add(new InspectionPoint(12, R.string.text_minor_4a, 839, part4Element.getHosHeaderDefectId(), R.string.text_part_4, 2, 2));

        part4Element.getMajorDefects().add(new InspectionPoint(13, R.string.text_major_4a, 840, part4Element.getHosHeaderDefectId(), R.string.text_part_4, 2, 2));
        part4Element.getMajorDefects().add(new InspectionPoint(14, R.string.text_major_4b, 841, part4Element.getHosHeaderDefectId(), R.string.text_part_4, 2, 2));
        part4Element.getMajorDefects().add(new InspectionPoint(15, R.string.text_major_4c, 842, part4Element.getHosHeaderDefectId(), R.string.text_part_4, 2, 2));
        getElements().add(part4Element);

        // Part 5 has no minor: a single major, 844 under 843 (index 16).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5, 843, 2, 2);

        part5Element.getMajorDefects().add(new InspectionPoint(16, R.string.text_major_5a, 844, part5Element.getHosHeaderDefectId(), R.string.text_part_5, 2, 2));
        getElements().add(part5Element);

        // Part 6: a single minor, 846 under 845 (index 17). Schedule 1 gives index 17 to the first
        // minor of its part 1.
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6, 845, 2, 2);
        part6Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_6a, 846, part6Element.getHosHeaderDefectId(), R.string.text_part_6, 2, 2));
        getElements().add(part6Element);

        // Part 7: 847 heads minor 848 (index 18) and major 849 (19).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7, 847, 2, 2);
        part7Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_7a, 848, part7Element.getHosHeaderDefectId(), R.string.text_part_7, 2, 2));

        part7Element.getMajorDefects().add(new InspectionPoint(19, R.string.text_major_7a, 849, part7Element.getHosHeaderDefectId(), R.string.text_part_7, 2, 2));
        getElements().add(part7Element);

        // Part 8: 850 heads minor 851 (index 20) and majors 852 and 853 (21, 22).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8, 850, 2, 2);
        part8Element.getMinorDefects().add(new InspectionPoint(20, R.string.text_minor_8a, 851, part8Element.getHosHeaderDefectId(), R.string.text_part_8, 2, 2));

        part8Element.getMajorDefects().add(new InspectionPoint(21, R.string.text_major_8a, 852, part8Element.getHosHeaderDefectId(), R.string.text_part_8, 2, 2));
        part8Element.getMajorDefects().add(new InspectionPoint(22, R.string.text_major_8b, 853, part8Element.getHosHeaderDefectId(), R.string.text_part_8, 2, 2));
        getElements().add(part8Element);

        // Part 9: a single minor, 855 under 854 (index 23).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9, 854, 2, 2);
        part9Element.getMinorDefects().add(new InspectionPoint(23, R.string.text_minor_9a, 855, part9Element.getHosHeaderDefectId(), R.string.text_part_9, 2, 2));
        getElements().add(part9Element);

        // Part 10: 856 heads minor 857 (index 24) and major 858 (25).
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10, 856, 2, 2);
        part10Element.getMinorDefects().add(new InspectionPoint(24, R.string.text_minor_10a, 857, part10Element.getHosHeaderDefectId(), R.string.text_part_10, 2, 2));

        part10Element.getMajorDefects().add(new InspectionPoint(25, R.string.text_major_10a, 858, part10Element.getHosHeaderDefectId(), R.string.text_part_10, 2, 2));
        getElements().add(part10Element);

        // Part 11: 859 heads minor 860 (index 26) and major 861 (27).
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11, 859, 2, 2);
        part11Element.getMinorDefects().add(new InspectionPoint(26, R.string.text_minor_11a, 860, part11Element.getHosHeaderDefectId(), R.string.text_part_11, 2, 2));

        part11Element.getMajorDefects().add(new InspectionPoint(27, R.string.text_major_11a, 861, part11Element.getHosHeaderDefectId(), R.string.text_part_11, 2, 2));
        getElements().add(part11Element);

        // Part 12: 862 heads minor 863 (index 28) and majors 864 and 865 (29, 30).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12, 862, 2, 2);
        part12Element.getMinorDefects().add(new InspectionPoint(28, R.string.text_minor_12a, 863, part12Element.getHosHeaderDefectId(), R.string.text_part_12, 2, 2));

        part12Element.getMajorDefects().add(new InspectionPoint(29, R.string.text_major_12a, 864, part12Element.getHosHeaderDefectId(), R.string.text_part_12, 2, 2));
        part12Element.getMajorDefects().add(new InspectionPoint(30, R.string.text_major_12b, 865, part12Element.getHosHeaderDefectId(), R.string.text_part_12, 2, 2));
        getElements().add(part12Element);

        // Part 13 has no minor: a single major, 867 under 866 (index 31).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13, 866, 2, 2);

        part13Element.getMajorDefects().add(new InspectionPoint(31, R.string.text_major_13a, 867, part13Element.getHosHeaderDefectId(), R.string.text_part_13, 2, 2));
        getElements().add(part13Element);

        // Part 14 has minors only: 869 and 870 under 868 (indexes 32, 33).
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14, 868, 2, 2);
        part14Element.getMinorDefects().add(new InspectionPoint(32, R.string.text_minor_14a, 869, part14Element.getHosHeaderDefectId(), R.string.text_part_14, 2, 2));
        part14Element.getMinorDefects().add(new InspectionPoint(33, R.string.text_minor_14b, 870, part14Element.getHosHeaderDefectId(), R.string.text_part_14, 2, 2));
        getElements().add(part14Element);

        // Part 15: 871 heads minor 872 (index 34) and major 873 (35).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15, 871, 2, 2);
        part15Element.getMinorDefects().add(new InspectionPoint(34, R.string.text_minor_15a, 872, part15Element.getHosHeaderDefectId(), R.string.text_part_15, 2, 2));

        part15Element.getMajorDefects().add(new InspectionPoint(35, R.string.text_major_15a, 873, part15Element.getHosHeaderDefectId(), R.string.text_part_15, 2, 2));
        getElements().add(part15Element);

        // Part 16: a single minor, 875 under 874 (index 36).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16, 874, 2, 2);
        part16Element.getMinorDefects().add(new InspectionPoint(36, R.string.text_minor_16a, 875, part16Element.getHosHeaderDefectId(), R.string.text_part_16, 2, 2));
        getElements().add(part16Element);

        // Part 17: 876 heads minor 877 (index 37) and six majors, 878 to 883 (38 to 43).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17, 876, 2, 2);
        part17Element.getMinorDefects().add(new InspectionPoint(37, R.string.text_minor_17a, 877, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));

        part17Element.getMajorDefects().add(new InspectionPoint(38, R.string.text_major_17a, 878, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(39, R.string.text_major_17b, 879, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(40, R.string.text_major_17c, 880, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(41, R.string.text_major_17d, 881, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(42, R.string.text_major_17e, 882, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        part17Element.getMajorDefects().add(new InspectionPoint(43, R.string.text_major_17f, 883, part17Element.getHosHeaderDefectId(), R.string.text_part_17, 2, 2));
        getElements().add(part17Element);

        // Part 18: 884 heads minors 885 and 886 (indexes 44, 45) and majors 887 to 890 (46 to 49).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18, 884, 2, 2);
        part18Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_18a, 885, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));
        part18Element.getMinorDefects().add(new InspectionPoint(45, R.string.text_minor_18b, 886, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));

        part18Element.getMajorDefects().add(new InspectionPoint(46, R.string.text_major_18a, 887, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(47, R.string.text_major_18b, 888, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(48, R.string.text_major_18c, 889, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));
        part18Element.getMajorDefects().add(new InspectionPoint(49, R.string.text_major_18d, 890, part18Element.getHosHeaderDefectId(), R.string.text_part_18, 2, 2));
        getElements().add(part18Element);

        // Part 19: 891 heads minor 892 (index 50) and majors 893 and 894 (51, 52).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19, 891, 2, 2);
        part19Element.getMinorDefects().add(new InspectionPoint(50, R.string.text_minor_19a, 892, part19Element.getHosHeaderDefectId(), R.string.text_part_19, 2, 2));

        part19Element.getMajorDefects().add(new InspectionPoint(51, R.string.text_major_19a, 893, part19Element.getHosHeaderDefectId(), R.string.text_part_19, 2, 2));
        part19Element.getMajorDefects().add(new InspectionPoint(52, R.string.text_major_19b, 894, part19Element.getHosHeaderDefectId(), R.string.text_part_19, 2, 2));
        getElements().add(part19Element);

        // Part 20: 895 heads minors 896 to 898 (indexes 53 to 55) and majors 899 to 902 (56 to
        // 59).
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20, 895, 2, 2);
        part20Element.getMinorDefects().add(new InspectionPoint(53, R.string.text_minor_20a, 896, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(54, R.string.text_minor_20b, 897, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        part20Element.getMinorDefects().add(new InspectionPoint(55, R.string.text_minor_20c, 898, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));

        part20Element.getMajorDefects().add(new InspectionPoint(56, R.string.text_major_20a, 899, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(57, R.string.text_major_20b, 900, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(58, R.string.text_major_20c, 901, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        part20Element.getMajorDefects().add(new InspectionPoint(59, R.string.text_major_20d, 902, part20Element.getHosHeaderDefectId(), R.string.text_part_20, 2, 2));
        getElements().add(part20Element);

        // Part 21: 903 heads minors 904 and 905 (indexes 60, 61) and majors 906 to 911 (62 to 67).
        // Unlike Schedule 1, these values stay consecutive.
        InspectionElement part21Element = new InspectionElement(R.string.text_part_21, 903, 2, 2);
        part21Element.getMinorDefects().add(new InspectionPoint(60, R.string.text_minor_21a, 904, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMinorDefects().add(new InspectionPoint(61, R.string.text_minor_21b, 905, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));

        part21Element.getMajorDefects().add(new InspectionPoint(62, R.string.text_major_21a, 906, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_21a_1, 907, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_21b, 908, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(65, R.string.text_major_21c, 909, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(66, R.string.text_major_21d, 910, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        part21Element.getMajorDefects().add(new InspectionPoint(67, R.string.text_major_21e, 911, part21Element.getHosHeaderDefectId(), R.string.text_part_21, 2, 2));
        getElements().add(part21Element);

        // Part 22: 912 heads minors 913 and 914 (indexes 68, 69) and majors 915 to 917 (70 to 72).
        InspectionElement part22Element = new InspectionElement(R.string.text_part_22, 912, 2, 2);
        part22Element.getMinorDefects().add(new InspectionPoint(68, R.string.text_minor_22a, 913, part22Element.getHosHeaderDefectId(), R.string.text_part_22, 2, 2));
        part22Element.getMinorDefects().add(new InspectionPoint(69, R.string.text_minor_22b, 914, part22Element.getHosHeaderDefectId(), R.string.text_part_22, 2, 2));

        part22Element.getMajorDefects().add(new InspectionPoint(70, R.string.text_major_22a, 915, part22Element.getHosHeaderDefectId(), R.string.text_part_22, 2, 2));
        part22Element.getMajorDefects().add(new InspectionPoint(71, R.string.text_major_22b, 916, part22Element.getHosHeaderDefectId(), R.string.text_part_22, 2, 2));
        part22Element.getMajorDefects().add(new InspectionPoint(72, R.string.text_major_22c, 917, part22Element.getHosHeaderDefectId(), R.string.text_part_22, 2, 2));
        getElements().add(part22Element);

        // Part 23: 918 heads minors 919 and 920 (indexes 73, 74) and major 921 (75), the last
        // index and value in this method.
        InspectionElement part23Element = new InspectionElement(R.string.text_part_23, 918, 2, 2);
        part23Element.getMinorDefects().add(new InspectionPoint(73, R.string.text_minor_23a, 919, part23Element.getHosHeaderDefectId(), R.string.text_part_23, 2, 2));
        part23Element.getMinorDefects().add(new InspectionPoint(74, R.string.text_minor_23b, 920, part23Element.getHosHeaderDefectId(), R.string.text_part_23, 2, 2));

        part23Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_23a, 921, part23Element.getHosHeaderDefectId(), R.string.text_part_23, 2, 2));
        // The method ends with 23 groups and 76 points, with no CTPAT group at the front.
        getElements().add(part23Element);
    }

    /**
     * The Schedule 2 checklist has a CTPAT group with 7 and 1, then 25 parts titled by the _s2
     * resources with 7 and 3. That makes 26 groups and 110 points (indexes 0 to 109). Point and
     * part values run from 570 to 704 without a break, and each part's value sits just before its
     * points' values.
     */
    public void fillForCanadaSchedule2()
    {
        // In this CTPAT group the third arguments are 570 to 578 for the minors and 579 to 586 for
        // the majors, in label order. The indexes are 0 to 16.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 7, 1);
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 570, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 571, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 572, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 573, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 574, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 575, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 576, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 577, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 578, 0, R.string.text_ctpat_17, 7, 1));

        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 579, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 580, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 581, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 582, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 583, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 584, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 585, 0, R.string.text_ctpat_17, 7, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 586, 0, R.string.text_ctpat_17, 7, 1));
        // Parts pick up at index 17 and at value 587, one past the last CTPAT major's third
        // argument.
        getElements().add(ctpatElement);

        // Part 1: 587 heads three minors, 588 to 590 (indexes 17 to 19), and majors 591 and 592
        // (20, 21).
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1_s2, 587, 7, 3);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_2_1a, 588, 587, R.string.text_part_1_s2, 7, 3));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_2_1b, 589, 587, R.string.text_part_1_s2, 7, 3));
        part1Element.getMinorDefects().add(new InspectionPoint(19, R.string.text_minor_2_1c, 590, 587, R.string.text_part_1_s2, 7, 3));

        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_2_1a, 591, 587, R.string.text_part_1_s2, 7, 3));
        part1Element.getMajorDefects().add(new InspectionPoint(21, R.string.text_major_2_1b, 592, 587, R.string.text_part_1_s2, 7, 3));
        getElements().add(part1Element);

        // Part 2: 593 heads minors 594 and 595 (indexes 22, 23) and five majors, 596 to 600 (24 to
        // 28).
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2_s2, 593, 7, 3);
        part2Element.getMinorDefects().add(new InspectionPoint(22, R.string.text_minor_2_2a, 594, 593, R.string.text_part_2_s2, 7, 3));
        part2Element.getMinorDefects().add(new InspectionPoint(23, R.string.text_minor_2_2b, 595, 593, R.string.text_part_2_s2, 7, 3));

        part2Element.getMajorDefects().add(new InspectionPoint(24, R.string.text_major_2_2a, 596, 593, R.string.text_part_2_s2, 7, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(25, R.string.text_major_2_2b, 597, 593, R.string.text_part_2_s2, 7, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(26, R.string.text_major_2_2c, 598, 593, R.string.text_part_2_s2, 7, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(27, R.string.text_major_2_2d, 599, 593, R.string.text_part_2_s2, 7, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(28, R.string.text_major_2_2e, 600, 593, R.string.text_part_2_s2, 7, 3));
        getElements().add(part2Element);

        // Part 3: 601 heads minor 602 (index 29) and majors 603 and 604 (30, 31).
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3_s2, 601, 7, 3);
        part3Element.getMinorDefects().add(new InspectionPoint(29, R.string.text_minor_2_3a, 602, 601, R.string.text_part_3_s2, 7, 3));

        part3Element.getMajorDefects().add(new InspectionPoint(30, R.string.text_major_2_3a, 603, 601, R.string.text_part_3_s2, 7, 3));
        part3Element.getMajorDefects().add(new InspectionPoint(31, R.string.text_major_2_3b, 604, 601, R.string.text_part_3_s2, 7, 3));
        getElements().add(part3Element);

        // Part 4: 605 heads minor 606 (index 32) and majors 607 to 609 (33 to 35).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4_s2, 605, 7, 3);
        part4Element.getMinorDefects().add(new InspectionPoint(32, R.string.text_minor_2_4a, 606, 605, R.string.text_part_4_s2, 7, 3));

        part4Element.getMajorDefects().add(new InspectionPoint(33, R.string.text_major_2_4a, 607, 605, R.string.text_part_4_s2, 7, 3));
        part4Element.getMajorDefects().add(new InspectionPoint(34, R.string.text_major_2_4b, 608, 605, R.string.text_part_4_s2, 7, 3));
        part4Element.getMajorDefects().add(new InspectionPoint(35, R.string.text_major_2_4c, 609, 605, R.string.text_part_4_s2, 7, 3));
        getElements().add(part4Element);

        // Part 5 has no minor: a single major, 611 under 610 (index 36).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5_s2, 610, 7, 3);

        part5Element.getMajorDefects().add(new InspectionPoint(36, R.string.text_major_2_5a, 611, 610, R.string.text_part_5_s2, 7, 3));
        getElements().add(part5Element);

        // Part 6: 612 heads minors 613 and 614 (indexes 37, 38) and major 615 (39).
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6_s2, 612, 7, 3);
        part6Element.getMinorDefects().add(new InspectionPoint(37, R.string.text_minor_2_6a, 613, 612, R.string.text_part_6_s2, 7, 3));
        part6Element.getMinorDefects().add(new InspectionPoint(38, R.string.text_minor_2_6b, 614, 612, R.string.text_part_6_s2, 7, 3));

        part6Element.getMajorDefects().add(new InspectionPoint(39, R.string.text_major_2_6a, 615, 612, R.string.text_part_6_s2, 7, 3));
        getElements().add(part6Element);

        // Part 7: 616 heads minor 617 (index 40) and major 618 (41).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7_s2, 616, 7, 3);
        part7Element.getMinorDefects().add(new InspectionPoint(40, R.string.text_minor_2_7a, 617, 616, R.string.text_part_7_s2, 7, 3));

        part7Element.getMajorDefects().add(new InspectionPoint(41, R.string.text_major_2_7a, 618, 616, R.string.text_part_7_s2, 7, 3));
        getElements().add(part7Element);

        // Part 8: 619 heads minor 620 (index 42) and major 621 (43).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8_s2, 619, 7, 3);
        part8Element.getMinorDefects().add(new InspectionPoint(42, R.string.text_minor_2_8a, 620, 619, R.string.text_part_8_s2, 7, 3));

        part8Element.getMajorDefects().add(new InspectionPoint(43, R.string.text_major_2_8a, 621, 619, R.string.text_part_8_s2, 7, 3));
        getElements().add(part8Element);

        // Part 9: 622 heads minor 623 (index 44) and majors 624 and 625 (45, 46).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9_s2, 622, 7, 3);
        part9Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_2_9a, 623, 622, R.string.text_part_9_s2, 7, 3));

        part9Element.getMajorDefects().add(new InspectionPoint(45, R.string.text_major_2_9a, 624, 622, R.string.text_part_9_s2, 7, 3));
        part9Element.getMajorDefects().add(new InspectionPoint(46, R.string.text_major_2_9b, 625, 622, R.string.text_part_9_s2, 7, 3));
        getElements().add(part9Element);

        // Part 10: a single minor, 627 under 626 (index 47).
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10_s2, 626, 7, 3);
        part10Element.getMinorDefects().add(new InspectionPoint(47, R.string.text_minor_2_10a, 627, 626, R.string.text_part_10_s2, 7, 3));
        getElements().add(part10Element);

        // Part 11: 628 heads minor 629 (index 48) and major 630 (49).
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11_s2, 628, 7, 3);
        part11Element.getMinorDefects().add(new InspectionPoint(48, R.string.text_minor_2_11a, 629, 628, R.string.text_part_11_s2, 7, 3));

        part11Element.getMajorDefects().add(new InspectionPoint(49, R.string.text_major_2_11a, 630, 628, R.string.text_part_11_s2, 7, 3));
        getElements().add(part11Element);

        // Part 12: 631 heads minors 632 to 634 (indexes 50 to 52) and major 635 (53).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12_s2, 631, 7, 3);
        part12Element.getMinorDefects().add(new InspectionPoint(50, R.string.text_minor_2_12a, 632, 631, R.string.text_part_12_s2, 7, 3));
        part12Element.getMinorDefects().add(new InspectionPoint(51, R.string.text_minor_2_12b, 633, 631, R.string.text_part_12_s2, 7, 3));
        part12Element.getMinorDefects().add(new InspectionPoint(52, R.string.text_minor_2_12c, 634, 631, R.string.text_part_12_s2, 7, 3));

        part12Element.getMajorDefects().add(new InspectionPoint(53, R.string.text_major_2_12a, 635, 631, R.string.text_part_12_s2, 7, 3));
        getElements().add(part12Element);

        // Part 13 has no minors: majors 637 to 639 under 636 (indexes 54 to 56).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13_s2, 636, 7, 3);

        part13Element.getMajorDefects().add(new InspectionPoint(54, R.string.text_major_2_13a, 637, 636, R.string.text_part_13_s2, 7, 3));
        part13Element.getMajorDefects().add(new InspectionPoint(55, R.string.text_major_2_13b, 638, 636, R.string.text_part_13_s2, 7, 3));
        part13Element.getMajorDefects().add(new InspectionPoint(56, R.string.text_major_2_13c, 639, 636, R.string.text_part_13_s2, 7, 3));
        getElements().add(part13Element);

        // Part 14 has a single major, 641 under 640 (index 57).
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14_s2, 640, 7, 3);
        part14Element.getMajorDefects().add(new InspectionPoint(57, R.string.text_major_2_14a, 641, 640, R.string.text_part_14_s2, 7, 3));
        getElements().add(part14Element);

        // Part 15: 642 heads minors 643 and 644 (indexes 58, 59) and major 645 (60).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15_s2, 642, 7, 3);
        part15Element.getMinorDefects().add(new InspectionPoint(58, R.string.text_minor_2_15a, 643, 642, R.string.text_part_15_s2, 7, 3));
        part15Element.getMinorDefects().add(new InspectionPoint(59, R.string.text_minor_2_15b, 644, 642, R.string.text_part_15_s2, 7, 3));

        part15Element.getMajorDefects().add(new InspectionPoint(60, R.string.text_major_2_15a, 645, 642, R.string.text_part_15_s2, 7, 3));
        getElements().add(part15Element);

        // Part 16: 646 heads minor 647 (index 61) and major 648 (62).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16_s2, 646, 7, 3);
        part16Element.getMinorDefects().add(new InspectionPoint(61, R.string.text_minor_2_16a, 647, 646, R.string.text_part_16_s2, 7, 3));

        part16Element.getMajorDefects().add(new InspectionPoint(62, R.string.text_major_2_16a, 648, 646, R.string.text_part_16_s2, 7, 3));
        getElements().add(part16Element);

        // Part 17: a single minor, 650 under 649 (index 63).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17_s2, 649, 7, 3);
        part17Element.getMinorDefects().add(new InspectionPoint(63, R.string.text_minor_2_17a, 650, 649, R.string.text_part_17_s2, 7, 3));
        getElements().add(part17Element);

        // Part 18: 651 heads minor 652 (index 64) and six majors, 653 to 658 (65 to 70).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18_s2, 651, 7, 3);
        part18Element.getMinorDefects().add(new InspectionPoint(64, R.string.text_minor_2_18a, 652, 651, R.string.text_part_18_s2, 7, 3));

        part18Element.getMajorDefects().add(new InspectionPoint(65, R.string.text_major_2_18a, 653, 651, R.string.text_part_18_s2, 7, 3));
        part18Element.getMajorDefects().add(new InspectionPoint(66, R.string.text_major_2_18b, 654, 651, R.string.text_part_18_s2, 7, 3));
        part18Element.getMajorDefects().add(new InspectionPoint(67, R.string.text_major_2_18c, 655, 651, R.string.text_part_18_s2, 7, 3));
        part18Element.getMajorDefects().add(new InspectionPoint(68, R.string.text_major_2_18d, 656, 651, R.string.text_part_18_s2, 7, 3));
        part18Element.getMajorDefects().add(new InspectionPoint(69, R.string.text_major_2_18e, 657, 651, R.string.text_part_18_s2, 7, 3));
        part18Element.getMajorDefects().add(new InspectionPoint(70, R.string.text_major_2_18f, 658, 651, R.string.text_part_18_s2, 7, 3));
        getElements().add(part18Element);

        // Part 19: 659 heads minors 660 to 662 (indexes 71 to 73) and majors 663 to 666 (74 to
        // 77).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19_s2, 659, 7, 3);
        part19Element.getMinorDefects().add(new InspectionPoint(71, R.string.text_minor_2_19a, 660, 659, R.string.text_part_19_s2, 7, 3));
        part19Element.getMinorDefects().add(new InspectionPoint(72, R.string.text_minor_2_19b, 661, 659, R.string.text_part_19_s2, 7, 3));
        part19Element.getMinorDefects().add(new InspectionPoint(73, R.string.text_minor_2_19c, 662, 659, R.string.text_part_19_s2, 7, 3));

        part19Element.getMajorDefects().add(new InspectionPoint(74, R.string.text_major_2_19a, 663, 659, R.string.text_part_19_s2, 7, 3));
        part19Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_2_19b, 664, 659, R.string.text_part_19_s2, 7, 3));
        part19Element.getMajorDefects().add(new InspectionPoint(76, R.string.text_major_2_19c, 665, 659, R.string.text_part_19_s2, 7, 3));
        part19Element.getMajorDefects().add(new InspectionPoint(77, R.string.text_major_2_19d, 666, 659, R.string.text_part_19_s2, 7, 3));
        getElements().add(part19Element);

        // Part 20: 667 heads five minors, 668 to 672 (indexes 78 to 82), and majors 673 and 674
        // (83, 84).
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20_s2, 667, 7, 3);
        part20Element.getMinorDefects().add(new InspectionPoint(78, R.string.text_minor_2_20a, 668, 667, R.string.text_part_20_s2, 7, 3));
        part20Element.getMinorDefects().add(new InspectionPoint(79, R.string.text_minor_2_20b, 669, 667, R.string.text_part_20_s2, 7, 3));
        part20Element.getMinorDefects().add(new InspectionPoint(80, R.string.text_minor_2_20c, 670, 667, R.string.text_part_20_s2, 7, 3));
        part20Element.getMinorDefects().add(new InspectionPoint(81, R.string.text_minor_2_20d, 671, 667, R.string.text_part_20_s2, 7, 3));
        part20Element.getMinorDefects().add(new InspectionPoint(82, R.string.text_minor_2_20e, 672, 667, R.string.text_part_20_s2, 7, 3));

        part20Element.getMajorDefects().add(new InspectionPoint(83, R.string.text_major_2_20a, 673, 667, R.string.text_part_20_s2, 7, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(84, R.string.text_major_2_20b, 674, 667, R.string.text_part_20_s2, 7, 3));
        getElements().add(part20Element);

        // Part 21: 675 heads minor 676 (index 85) and majors 677 and 678 (86, 87).
        InspectionElement part21Element = new InspectionElement(R.string.text_part_21_s2, 675, 7, 3);
        part21Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_2_21a, 676, 675, R.string.text_part_21_s2, 7, 3));

        part21Element.getMajorDefects().add(new InspectionPoint(86, R.string.text_major_2_21a, 677, 675, R.string.text_part_21_s2, 7, 3));
        part21Element.getMajorDefects().add(new InspectionPoint(87, R.string.text_major_2_21b, 678, 675, R.string.text_part_21_s2, 7, 3));
        getElements().add(part21Element);

        // Part 22: 679 heads minors 680 to 682 (indexes 88 to 90) and majors 683 to 686 (91 to
        // 94).
        InspectionElement part22Element = new InspectionElement(R.string.text_part_22_s2, 679, 7, 3);
        part22Element.getMinorDefects().add(new InspectionPoint(88, R.string.text_minor_2_22a, 680, 679, R.string.text_part_22_s2, 7, 3));
        part22Element.getMinorDefects().add(new InspectionPoint(89, R.string.text_minor_2_22b, 681, 679, R.string.text_part_22_s2, 7, 3));
        part22Element.getMinorDefects().add(new InspectionPoint(90, R.string.text_minor_2_22c, 682, 679, R.string.text_part_22_s2, 7, 3));

        part22Element.getMajorDefects().add(new InspectionPoint(91, R.string.text_major_2_22a, 683, 679, R.string.text_part_22_s2, 7, 3));
        part22Element.getMajorDefects().add(new InspectionPoint(92, R.string.text_major_2_22b, 684, 679, R.string.text_part_22_s2, 7, 3));
        part22Element.getMajorDefects().add(new InspectionPoint(93, R.string.text_major_2_22c, 685, 679, R.string.text_part_22_s2, 7, 3));
        part22Element.getMajorDefects().add(new InspectionPoint(94, R.string.text_major_2_22d, 686, 679, R.string.text_part_22_s2, 7, 3));
        getElements().add(part22Element);

        // Part 23: 687 heads minors 688 and 689 (indexes 95, 96) and five majors, 690 to 694 (97
        // to 101). The second major uses the _23a_1 resource.
        InspectionElement part23Element = new InspectionElement(R.string.text_part_23_s2, 687, 7, 3);
        part23Element.getMinorDefects().add(new InspectionPoint(95, R.string.text_minor_2_23a, 688, 687, R.string.text_part_23_s2, 7, 3));
        part23Element.getMinorDefects().add(new InspectionPoint(96, R.string.text_minor_2_23b, 689, 687, R.string.text_part_23_s2, 7, 3));

        part23Element.getMajorDefects().add(new InspectionPoint(97, R.string.text_major_2_23a, 690, 687, R.string.text_part_23_s2, 7, 3));
        part23Element.getMajorDefects().add(new InspectionPoint(98, R.string.text_major_2_23a_1, 691, 687, R.string.text_part_23_s2, 7, 3));
        part23Element.getMajorDefects().add(new InspectionPoint(99, R.string.text_major_2_23b, 692, 687, R.string.text_part_23_s2, 7, 3));
        part23Element.getMajorDefects().add(new InspectionPoint(100, R.string.text_major_2_23c, 693, 687, R.string.text_part_23_s2, 7, 3));
        part23Element.getMajorDefects().add(new InspectionPoint(101, R.string.text_major_2_23d, 694, 687, R.string.text_part_23_s2, 7, 3));
        getElements().add(part23Element);

        // Part 24: 695 heads minors 696 and 697 (indexes 102, 103) and majors 698 to 700 (104 to
        // 106).
        InspectionElement part24Element = new InspectionElement(R.string.text_part_24_s2, 695, 7, 3);
        part24Element.getMinorDefects().add(new InspectionPoint(102, R.string.text_minor_2_24a, 696, 695, R.string.text_part_24_s2, 7, 3));
        part24Element.getMinorDefects().add(new InspectionPoint(103, R.string.text_minor_2_24b, 697, 695, R.string.text_part_24_s2, 7, 3));

        part24Element.getMajorDefects().add(new InspectionPoint(104, R.string.text_major_2_24a, 698, 695, R.string.text_part_24_s2, 7, 3));
        part24Element.getMajorDefects().add(new InspectionPoint(105, R.string.text_major_2_24b, 699, 695, R.string.text_part_24_s2, 7, 3));
        part24Element.getMajorDefects().add(new InspectionPoint(106, R.string.text_major_2_24c, 700, 695, R.string.text_part_24_s2, 7, 3));
        getElements().add(part24Element);

        // Part 25 is the last: 701 heads minors 702 and 703 (indexes 107, 108) and major 704
        // (109).
        InspectionElement part25Element = new InspectionElement(R.string.text_part_25_s2, 701, 7, 3);
        part25Element.getMinorDefects().add(new InspectionPoint(107, R.string.text_minor_2_25a, 702, 701, R.string.text_part_25_s2, 7, 3));
        part25Element.getMinorDefects().add(new InspectionPoint(108, R.string.text_minor_2_25b, 703, 701, R.string.text_part_25_s2, 7, 3));

        part25Element.getMajorDefects().add(new InspectionPoint(109, R.string.text_major_2_25a, 704, 701, R.string.text_part_25_s2, 7, 3));
        getElements().add(part25Element);
    }

    /**
     * The Schedule 3 checklist has a CTPAT group with 8 and 1, then 22 parts from the _s3
     * resources with 8 and 3. That makes 23 groups and 93 points (indexes 0 to 92), with values
     * 705 to 819 unbroken. As in the Schedule 1 method without CTPAT, part points read their
     * fourth argument from getHosHeaderDefectId(), while the CTPAT points still pass 0.
     */
    public void fillForCanadaSchedule3()
    {
        // In this CTPAT group the third arguments run 705 to 721 in label order: minors 705 to 713
        // and majors 714 to 721. The indexes are 0 to 16.
        InspectionElement ctpatElement = new InspectionElement(R.string.text_ctpat_17, 0, 8, 1);
        ctpatElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_air_tanks, 705, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_cab, 706, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_shafts, 707, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_exhaust, 708, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_floor, 709, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(5, R.string.text_front_wall, 710, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(6, R.string.text_outside_inside_doors, 711, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(7, R.string.text_refrigeration_unit, 712, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMinorDefects().add(new InspectionPoint(8, R.string.text_tires, 713, 0, R.string.text_ctpat_17, 8, 1));

        ctpatElement.getMajorDefects().add(new InspectionPoint(9, R.string.text_bumper, 714, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(10, R.string.text_ceiling_roof, 715, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(11, R.string.text_engine, 716, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(12, R.string.text_fifth_wheel, 717, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(13, R.string.text_floor_trailer, 718, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(14, R.string.text_fuel_tanks, 719, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(15, R.string.text_outside_undercarriage, 720, 0, R.string.text_ctpat_17, 8, 1));
        ctpatElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_side_walls, 721, 0, R.string.text_ctpat_17, 8, 1));
        getElements().add(ctpatElement);

        // Part 1: 722 heads minors 723 to 725 (indexes 17 to 19) and majors 726 and 727 (20, 21).
        InspectionElement part1Element = new InspectionElement(R.string.text_part_1_s3, 722, 8, 3);
        part1Element.getMinorDefects().add(new InspectionPoint(17, R.string.text_minor_3_1a, 723, part1Element.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 3));
        part1Element.getMinorDefects().add(new InspectionPoint(18, R.string.text_minor_3_1b, 724, part1Element.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 3));
        part1Element.getMinorDefects().add(new InspectionPoint(19, R.string.text_minor_3_1c, 725, part1Element.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 3));

        part1Element.getMajorDefects().add(new InspectionPoint(20, R.string.text_major_3_1a, 726, part1Element.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 3));
        part1Element.getMajorDefects().add(new InspectionPoint(21, R.string.text_major_3_1b, 727, part1Element.getHosHeaderDefectId(), R.string.text_part_1_s3, 8, 3));
        getElements().add(part1Element);

        // Part 2: 728 heads minors 729 and 730 (indexes 22, 23) and majors 731 to 735 (24 to 28).
        InspectionElement part2Element = new InspectionElement(R.string.text_part_2_s3, 728, 8, 3);
        part2Element.getMinorDefects().add(new InspectionPoint(22, R.string.text_minor_3_2a, 729, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        part2Element.getMinorDefects().add(new InspectionPoint(23, R.string.text_minor_3_2b, 730, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));

        part2Element.getMajorDefects().add(new InspectionPoint(24, R.string.text_major_3_2a, 731, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(25, R.string.text_major_3_2b, 732, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(26, R.string.text_major_3_2c, 733, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(27, R.string.text_major_3_2d, 734, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        part2Element.getMajorDefects().add(new InspectionPoint(28, R.string.text_major_3_2e, 735, part2Element.getHosHeaderDefectId(), R.string.text_part_2_s3, 8, 3));
        getElements().add(part2Element);

        // Part 3: 736 heads minor 737 (index 29) and majors 738 to 740 (30 to 32).
        InspectionElement part3Element = new InspectionElement(R.string.text_part_3_s3, 736, 8, 3);
        part3Element.getMinorDefects().add(new InspectionPoint(29, R.string.text_minor_3_3a, 737, part3Element.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 3));

        part3Element.getMajorDefects().add(new InspectionPoint(30, R.string.text_major_3_3a, 738, part3Element.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 3));
        part3Element.getMajorDefects().add(new InspectionPoint(31, R.string.text_major_3_3b, 739, part3Element.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 3));
        part3Element.getMajorDefects().add(new InspectionPoint(32, R.string.text_major_3_3c, 740, part3Element.getHosHeaderDefectId(), R.string.text_part_3_s3, 8, 3));
        getElements().add(part3Element);

        // Part 4 has only majors: 742 to 744 under 741 (indexes 33 to 35).
        InspectionElement part4Element = new InspectionElement(R.string.text_part_4_s3, 741, 8, 3);
        part4Element.getMajorDefects().add(new InspectionPoint(33, R.string.text_major_3_4a, 742, part4Element.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 3));
        part4Element.getMajorDefects().add(new InspectionPoint(34, R.string.text_major_3_4b, 743, part4Element.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 3));
        part4Element.getMajorDefects().add(new InspectionPoint(35, R.string.text_major_3_4c, 744, part4Element.getHosHeaderDefectId(), R.string.text_part_4_s3, 8, 3));
        getElements().add(part4Element);

        // Part 5: 745 heads minors 746 and 747 (indexes 36, 37) and major 748 (38).
        InspectionElement part5Element = new InspectionElement(R.string.text_part_5_s3, 745, 8, 3);
        part5Element.getMinorDefects().add(new InspectionPoint(36, R.string.text_minor_3_5a, 746, part5Element.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 3));
        part5Element.getMinorDefects().add(new InspectionPoint(37, R.string.text_minor_3_5b, 747, part5Element.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 3));

        part5Element.getMajorDefects().add(new InspectionPoint(38, R.string.text_major_3_5a, 748, part5Element.getHosHeaderDefectId(), R.string.text_part_5_s3, 8, 3));
        getElements().add(part5Element);

        // Part 6: 749 heads minor 750 (index 39) and major 751 (40).
        InspectionElement part6Element = new InspectionElement(R.string.text_part_6_s3, 749, 8, 3);
        part6Element.getMinorDefects().add(new InspectionPoint(39, R.string.text_minor_3_6a, 750, part6Element.getHosHeaderDefectId(), R.string.text_part_6_s3, 8, 3));

        part6Element.getMajorDefects().add(new InspectionPoint(40, R.string.text_major_3_6a, 751, part6Element.getHosHeaderDefectId(), R.string.text_part_6_s3, 8, 3));
        getElements().add(part6Element);

        // Part 7: 752 heads minor 753 (index 41) and major 754 (42).
        InspectionElement part7Element = new InspectionElement(R.string.text_part_7_s3, 752, 8, 3);
        part7Element.getMinorDefects().add(new InspectionPoint(41, R.string.text_minor_3_7a, 753, part7Element.getHosHeaderDefectId(), R.string.text_part_7_s3, 8, 3));

        part7Element.getMajorDefects().add(new InspectionPoint(42, R.string.text_major_3_7a, 754, part7Element.getHosHeaderDefectId(), R.string.text_part_7_s3, 8, 3));
        getElements().add(part7Element);

        // Part 8: a single minor, 756 under 755 (index 43).
        InspectionElement part8Element = new InspectionElement(R.string.text_part_8_s3, 755, 8, 3);
        part8Element.getMinorDefects().add(new InspectionPoint(43, R.string.text_minor_3_8a, 756, part8Element.getHosHeaderDefectId(), R.string.text_part_8_s3, 8, 3));
        getElements().add(part8Element);

        // Part 9: 757 heads minor 758 (index 44) and major 759 (45).
        InspectionElement part9Element = new InspectionElement(R.string.text_part_9_s3, 757, 8, 3);
        part9Element.getMinorDefects().add(new InspectionPoint(44, R.string.text_minor_3_9a, 758, part9Element.getHosHeaderDefectId(), R.string.text_part_9_s3, 8, 3));

        part9Element.getMajorDefects().add(new InspectionPoint(45, R.string.text_major_3_9a, 759, part9Element.getHosHeaderDefectId(), R.string.text_part_9_s3, 8, 3));
        getElements().add(part9Element);

        // Part 10 has minors only: 761 and 762 under 760 (indexes 46, 47).
        InspectionElement part10Element = new InspectionElement(R.string.text_part_10_s3, 760, 8, 3);
        part10Element.getMinorDefects().add(new InspectionPoint(46, R.string.text_minor_3_10a, 761, part10Element.getHosHeaderDefectId(), R.string.text_part_10_s3, 8, 3));
        part10Element.getMinorDefects().add(new InspectionPoint(47, R.string.text_minor_3_10b, 762, part10Element.getHosHeaderDefectId(), R.string.text_part_10_s3, 8, 3));
        getElements().add(part10Element);

        // Part 11 has only majors: 764 to 766 under 763 (indexes 48 to 50).
        InspectionElement part11Element = new InspectionElement(R.string.text_part_11_s3, 763, 8, 3);
        part11Element.getMajorDefects().add(new InspectionPoint(48, R.string.text_major_3_11a, 764, part11Element.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 3));
        part11Element.getMajorDefects().add(new InspectionPoint(49, R.string.text_major_3_11b, 765, part11Element.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 3));
        part11Element.getMajorDefects().add(new InspectionPoint(50, R.string.text_major_3_11c, 766, part11Element.getHosHeaderDefectId(), R.string.text_part_11_s3, 8, 3));
        getElements().add(part11Element);

        // Part 12 has a single major, 768 under 767 (index 51).
        InspectionElement part12Element = new InspectionElement(R.string.text_part_12_s3, 767, 8, 3);
        part12Element.getMajorDefects().add(new InspectionPoint(51, R.string.text_major_3_12a, 768, part12Element.getHosHeaderDefectId(), R.string.text_part_12_s3, 8, 3));
        getElements().add(part12Element);

        // Part 13: 769 heads minors 770 and 771 (indexes 52, 53) and major 772 (54).
        InspectionElement part13Element = new InspectionElement(R.string.text_part_13_s3, 769, 8, 3);
        part13Element.getMinorDefects().add(new InspectionPoint(52, R.string.text_minor_3_13a, 770, part13Element.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 3));
        part13Element.getMinorDefects().add(new InspectionPoint(53, R.string.text_minor_3_13b, 771, part13Element.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 3));

        part13Element.getMajorDefects().add(new InspectionPoint(54, R.string.text_major_3_13a, 772, part13Element.getHosHeaderDefectId(), R.string.text_part_13_s3, 8, 3));
        getElements().add(part13Element);

        // Part 14: 773 heads minor 774 (index 55) and major 775 (56).
        InspectionElement part14Element = new InspectionElement(R.string.text_part_14_s3, 773, 8, 3);
        part14Element.getMinorDefects().add(new InspectionPoint(55, R.string.text_minor_3_14a, 774, part14Element.getHosHeaderDefectId(), R.string.text_part_14_s3, 8, 3));

        part14Element.getMajorDefects().add(new InspectionPoint(56, R.string.text_major_3_14a, 775, part14Element.getHosHeaderDefectId(), R.string.text_part_14_s3, 8, 3));
        getElements().add(part14Element);

        // Part 15: a single minor, 777 under 776 (index 57).
        InspectionElement part15Element = new InspectionElement(R.string.text_part_15_s3, 776, 8, 3);
        part15Element.getMinorDefects().add(new InspectionPoint(57, R.string.text_minor_3_15a, 777, part15Element.getHosHeaderDefectId(), R.string.text_part_15_s3, 8, 3));
        getElements().add(part15Element);

        // Part 16: 778 heads minors 779 to 781 (indexes 58 to 60) and majors 782 to 785 (61 to
        // 64).
        InspectionElement part16Element = new InspectionElement(R.string.text_part_16_s3, 778, 8, 3);
        part16Element.getMinorDefects().add(new InspectionPoint(58, R.string.text_minor_3_16a, 779, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        part16Element.getMinorDefects().add(new InspectionPoint(59, R.string.text_minor_3_16b, 780, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        part16Element.getMinorDefects().add(new InspectionPoint(60, R.string.text_minor_3_16c, 781, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));

        part16Element.getMajorDefects().add(new InspectionPoint(61, R.string.text_major_3_16a, 782, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        part16Element.getMajorDefects().add(new InspectionPoint(62, R.string.text_major_3_16b, 783, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        part16Element.getMajorDefects().add(new InspectionPoint(63, R.string.text_major_3_16c, 784, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        part16Element.getMajorDefects().add(new InspectionPoint(64, R.string.text_major_3_16d, 785, part16Element.getHosHeaderDefectId(), R.string.text_part_16_s3, 8, 3));
        getElements().add(part16Element);

        // Part 17: 786 heads five minors, 787 to 791 (indexes 65 to 69), and majors 792 and 793
        // (70, 71).
        InspectionElement part17Element = new InspectionElement(R.string.text_part_17_s3, 786, 8, 3);
        part17Element.getMinorDefects().add(new InspectionPoint(65, R.string.text_minor_3_17a, 787, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        part17Element.getMinorDefects().add(new InspectionPoint(66, R.string.text_minor_3_17b, 788, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        part17Element.getMinorDefects().add(new InspectionPoint(67, R.string.text_minor_3_17c, 789, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        part17Element.getMinorDefects().add(new InspectionPoint(68, R.string.text_minor_3_17d, 790, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        part17Element.getMinorDefects().add(new InspectionPoint(69, R.string.text_minor_3_17e, 791, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));

        part17Element.getMajorDefects().add(new InspectionPoint(70, R.string.text_major_3_17a, 792, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        part17Element.getMajorDefects().add(new InspectionPoint(71, R.string.text_major_3_17b, 793, part17Element.getHosHeaderDefectId(), R.string.text_part_17_s3, 8, 3));
        getElements().add(part17Element);

        // Part 18: 794 heads minor 795 (index 72) and major 796 (73).
        InspectionElement part18Element = new InspectionElement(R.string.text_part_18_s3, 794, 8, 3);
        part18Element.getMinorDefects().add(new InspectionPoint(72, R.string.text_minor_3_18a, 795, part18Element.getHosHeaderDefectId(), R.string.text_part_18_s3, 8, 3));

        part18Element.getMajorDefects().add(new InspectionPoint(73, R.string.text_major_3_18a, 796, part18Element.getHosHeaderDefectId(), R.string.text_part_18_s3, 8, 3));
        getElements().add(part18Element);

        // Part 19: 797 heads minor 798 (index 74) and majors 799 and 800 (75, 76).
        InspectionElement part19Element = new InspectionElement(R.string.text_part_19_s3, 797, 8, 3);
        part19Element.getMinorDefects().add(new InspectionPoint(74, R.string.text_minor_3_19a, 798, part19Element.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 3));

        part19Element.getMajorDefects().add(new InspectionPoint(75, R.string.text_major_3_19a, 799, part19Element.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 3));
        part19Element.getMajorDefects().add(new InspectionPoint(76, R.string.text_major_3_19b, 800, part19Element.getHosHeaderDefectId(), R.string.text_part_19_s3, 8, 3));
        getElements().add(part19Element);

        // Part 20: 801 heads minors 802 and 803 (indexes 77, 78) and six majors, 804 to 809 (79 to
        // 84). The second major uses the _20a_1 resource.
        InspectionElement part20Element = new InspectionElement(R.string.text_part_20_s3, 801, 8, 3);
        part20Element.getMinorDefects().add(new InspectionPoint(77, R.string.text_minor_3_20a, 802, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMinorDefects().add(new InspectionPoint(78, R.string.text_minor_3_20b, 803, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));

        part20Element.getMajorDefects().add(new InspectionPoint(79, R.string.text_major_3_20a, 804, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(80, R.string.text_major_3_20a_1, 805, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(81, R.string.text_major_3_20b, 806, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(82, R.string.text_major_3_20c, 807, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(83, R.string.text_major_3_20d, 808, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        part20Element.getMajorDefects().add(new InspectionPoint(84, R.string.text_major_3_20e, 809, part20Element.getHosHeaderDefectId(), R.string.text_part_20_s3, 8, 3));
        getElements().add(part20Element);

        // Part 21: 810 heads minors 811 and 812 (indexes 85, 86) and majors 813 to 815 (87 to 89).
        InspectionElement part21Element = new InspectionElement(R.string.text_part_21_s3, 810, 8, 3);
        part21Element.getMinorDefects().add(new InspectionPoint(85, R.string.text_minor_3_21a, 811, part21Element.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 3));
        part21Element.getMinorDefects().add(new InspectionPoint(86, R.string.text_minor_3_21b, 812, part21Element.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 3));

        part21Element.getMajorDefects().add(new InspectionPoint(87, R.string.text_major_3_21a, 813, part21Element.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 3));
        part21Element.getMajorDefects().add(new InspectionPoint(88, R.string.text_major_3_21b, 814, part21Element.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 3));
        part21Element.getMajorDefects().add(new InspectionPoint(89, R.string.text_major_3_21c, 815, part21Element.getHosHeaderDefectId(), R.string.text_part_21_s3, 8, 3));
        getElements().add(part21Element);

        // Part 22 is the last: 816 heads minors 817 and 818 (indexes 90, 91) and major 819 (92).
        InspectionElement part22Element = new InspectionElement(R.string.text_part_22_s3, 816, 8, 3);
        part22Element.getMinorDefects().add(new InspectionPoint(90, R.string.text_minor_3_22a, 817, part22Element.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 3));
        part22Element.getMinorDefects().add(new InspectionPoint(91, R.string.text_minor_3_22b, 818, part22Element.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 3));

        part22Element.getMajorDefects().add(new InspectionPoint(92, R.string.text_major_3_22a, 819, part22Element.getHosHeaderDefectId(), R.string.text_part_22_s3, 8, 3));
        getElements().add(part22Element);
    }

    /**
     * The US checklist has two groups and 22 points (indexes 0 to 21). Both groups have 0 as their
     * second argument and 1 and 3 as their last two arguments, so no point here has a nonzero
     * fourth argument.
     */
    public void fillForUSA()
    {
        // The first group reuses the text_ctpat_17 title but has only nine labels: minors 45 to 49
        // (indexes 0 to 4) and majors 50 to 53 (5 to 8). Some labels, such as text_front_wall, are
        // majors here, though the Canadian lists put them among the minors.
        InspectionElement generalElement = new InspectionElement(R.string.text_ctpat_17, 0, 1, 3);
        generalElement.getMinorDefects().add(new InspectionPoint(0, R.string.text_ceiling_roof, 45, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(1, R.string.text_floor, 46, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(2, R.string.text_outside_inside_doors, 47, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(3, R.string.text_refrigeration_unit, 48, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMinorDefects().add(new InspectionPoint(4, R.string.text_tires, 49, 0, R.string.text_ctpat_17, 1, 3));

        // The majors start at index 5, right after the five minors, because the index does not
        // restart for the major list.
        generalElement.getMajorDefects().add(new InspectionPoint(5, R.string.text_fifth_wheel, 50, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(6, R.string.text_front_wall, 51, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(7, R.string.text_outside_undercarriage, 52, 0, R.string.text_ctpat_17, 1, 3));
        generalElement.getMajorDefects().add(new InspectionPoint(8, R.string.text_side_walls, 53, 0, R.string.text_ctpat_17, 1, 3));
        getElements().add(generalElement);

        // The others group continues the numbering: seven minors, 54 to 60 (indexes 9 to 15), and
        // six majors, 61 to 66 (16 to 21). Like the first group, all its points pass 0 as the
        // fourth argument.
        InspectionElement othersElement = new InspectionElement(R.string.text_others, 0, 1, 3);
        othersElement.getMinorDefects().add(new InspectionPoint(9, R.string.text_brake_connections, 54, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(10, R.string.text_coupling_pin, 55, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(11, R.string.text_hitch, 56, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(12, R.string.text_lights, 57, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(13, R.string.text_roof, 58, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(14, R.string.text_tarpaulin, 59, 0, R.string.text_others, 1, 3));
        othersElement.getMinorDefects().add(new InspectionPoint(15, R.string.text_other, 60, 0, R.string.text_others, 1, 3));

        othersElement.getMajorDefects().add(new InspectionPoint(16, R.string.text_brakes_trailer, 61, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(17, R.string.text_doors, 62, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(18, R.string.text_landing_gear, 63, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(19, R.string.text_reflectors_tape, 64, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(20, R.string.text_suspension_system, 65, 0, R.string.text_others, 1, 3));
        othersElement.getMajorDefects().add(new InspectionPoint(21, R.string.text_wheels_rims, 66, 0, R.string.text_others, 1, 3));
        getElements().add(othersElement);
    }

    /**
     * Builds groups from a stored template instead of from resources. It reads the template's
     * items, attaches each item's sub items, then gives every item that has sub items its own
     * group and gathers the rest into one shared others group added last. Titles and labels come
     * from item text, so the resource arguments are -1. The template id and 1 fill the positions
     * where the fixed lists pass numbers such as 3 and 2.
     */
    public void fillTrailerCustomTemplate(CustomDVIRTemplate customDVIRTemplate)
    {
        // This list supplies the items treated as parents below; their sub items are fetched
        // separately by item id.
        ArrayList<CustomDVIRItem> customDVIRTemplateData = CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent
                (customDVIRTemplate.getTemplateId());

        // Null and empty results are both treated as nothing to show: the method returns without
        // adding any group, and getElements() stays as it was.
        if (customDVIRTemplateData != null && !customDVIRTemplateData.isEmpty())
        {
            // Sub items are attached to every item before any group is built. The second loop can
            // then decide from getCustomSubItems() alone whether an item gets its own group.
            for (CustomDVIRItem dvirItem : customDVIRTemplateData)
            {
                // This makes one lookup per top-level item, so a template with n items costs n
                // further calls to CustomDVIRItemBL.
                dvirItem.setCustomSubItems(CustomDVIRItemBL.GetAllItemsByParent(dvirItem.getItemId()));
            }

            // Items with sub items get their own element; items without them are collected under "others"
            InspectionElement otherElement = null;
            // The counter is shared across all groups built below, so point indexes run 0, 1, 2
            // and on through the whole template instead of restarting in each group, as in the
            // fixed lists.
            int inspectionPointCount = 0;
            // Indexes follow the order in which the items come back from the fetch and, within a
            // group, the order of the sub items.
            for (int i = 0; i < customDVIRTemplateData.size(); i++)
            {
                CustomDVIRItem parentItem = customDVIRTemplateData.get(i);
                // An item whose sub item list is null or empty is treated as a leaf and goes into
                // the others group.
                if (parentItem.getCustomSubItems() != null && !parentItem.getCustomSubItems().isEmpty())
                {
                    ArrayList<CustomDVIRItem> childItems = parentItem.getCustomSubItems();
                    // The title resource is -1 and the item's own text is passed instead. The
                    // second argument is 0 for every custom group, and the template id takes the
                    // third position, followed by 1.
                    InspectionElement newElement = new InspectionElement(-1, 0,
                            customDVIRTemplate.getTemplateId(), 1, parentItem.getText());
                    for (int j = 0; j < childItems.size(); j++)
                    {
                        CustomDVIRItem childItem = childItems.get(j);

                        // A getIsMajor() value of exactly 0 means minor; any other value,
                        // including a negative one, files the point as major.
                        if (childItem.getIsMajor() == 0)
                        {
                            // A child point gets its index from the shared counter, -1 in both
                            // resource positions, the child's id as the third argument and the
                            // parent's id as the fourth. The child's text is the label and the
                            // parent's text is the group heading.
                            newElement.getMinorDefects().add(new InspectionPoint(inspectionPointCount++, -1,
                                    childItem.getItemId(), parentItem.getItemId(), -1,
                                    customDVIRTemplate.getTemplateId(), 1, childItem.getText(), parentItem.getText()));
                        } else
                        {
                            // The arguments are the same as in the minor branch; only the target
                            // list differs. The post-increment therefore still advances the
                            // counter once per child.
                            newElement.getMajorDefects().add(new InspectionPoint(inspectionPointCount++, -1,
                                    childItem.getItemId(), parentItem.getItemId(), -1,
                                    customDVIRTemplate.getTemplateId(), 1, childItem.getText(), parentItem.getText()));
                        }

                    }
                    // Each group is added right after its children are filled, so groups appear in
                    // the order of the fetched items.
                    getElements().add(newElement);
                } else
                {
                    // The others group is created on the first leaf item, so a template whose
                    // items all have sub items gets no others group at all.
                    if (otherElement == null)
                    {
                        // It uses -2 where parent groups use -1 and takes its title from the
                        // R.string.text_others string, resolved when this runs through the context
                        // returned by MyApplication.GetAppContext().
                        otherElement = new InspectionElement(-2, 0, customDVIRTemplate.getTemplateId(), 1,
                                MyApplication.GetAppContext().getString(R.string.text_others));
                    }

                    // Leaf items follow the same rule through their own getIsMajor(): 0 is minor
                    // and anything else is major.
                    if (parentItem.getIsMajor() == 0)
                    {
                        // For a leaf, the item is both the point and the heading: its own id is
                        // the third argument, its getParentId() the fourth, and its text is passed
                        // twice.
                        otherElement.getMinorDefects().add(new InspectionPoint(inspectionPointCount++, -1,
                                parentItem.getItemId(), parentItem.getParentId(), -1,
                                customDVIRTemplate.getTemplateId(), 1, parentItem.getText(), parentItem.getText()));
                    } else
                    {
                        // The major leaf entry takes the same arguments as the minor one and also
                        // advances the shared counter by one.
                        otherElement.getMajorDefects().add(new InspectionPoint(inspectionPointCount++, -1,
                                parentItem.getItemId(), parentItem.getParentId(), -1,
                                customDVIRTemplate.getTemplateId(), 1, parentItem.getText(), parentItem.getText()));
                    }
                }
            }

            // The others group is appended after every parent group, wherever the leaf items
            // occurred. For example, with fetched items A (one minor and one major child), B (no
            // children) and C (one major child), A gets indexes 0 and 1, B gets 2 and C gets 3,
            // and the groups end up in the order A, C, others.
            if (otherElement != null)
                getElements().add(otherElement);

        }
    }
}
