/*
 * Keeps two fixed tables of display strings, texts and labels, and returns one entry by position
 * through getText and getLabel. Callers find a string only by its index, so each entry's position
 * in its array is its identity. The table also exposes five mutable numeric fields with set
 * initial values that no code here reads. Nothing here validates an index or checks what the
 * strings contain.
 */
package unnamed;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but every member is static and an instance adds nothing.
 */
public final class Dialogue {

	/**
	 * Not final, so any code can reassign this field at run time. The 215 is only the value set
	 * when the class is first initialized.
	 */
	public static int   seedA = 215;
	/**
	 * As a byte this field holds only -128 to 127. Storing a larger int needs a cast and wraps, so
	 * (byte) 200 becomes -56. Like the other seeds and shifts, it is public and reassignable.
	 */
	public static byte  seedB =  18;
	/**
	 * A byte that starts at 4. Being public and non-final, any code can change it, so readers
	 * should not assume it stays 4.
	 */
	public static byte  shiftB = 4;
	/**
	 * Starts at 10. It uses the same byte range, -128 to 127, and follows the same reassignment
	 * rule as the other shift fields.
	 */
	public static byte  shiftC = 10;
	/**
	 * Starts at 11. It is declared next to the other shift values but nothing here ties it to
	 * them.
	 */
	public static byte  shiftD = 11;
	/**
	 * Returns the element of texts at index directly, with no bounds check and no fallback. A
	 * negative index or one equal to or above texts.length throws ArrayIndexOutOfBoundsException.
	 * Some slots hold an empty string, so a valid index can still return "".
	 */
	public  static final String getText(final int index) { return texts[index]; }
	/**
	 * Works the same way as getText but reads labels. For example, getLabel(0) returns the first
	 * label, and getLabel(labels.length) throws ArrayIndexOutOfBoundsException.
	 */
	public  static final String getLabel(final int index) { return labels[index]; }

	/**
	 * The array is built once, when the class is initialized. final fixes only the reference: any
	 * code can still overwrite an element, and every later getText call sees the change. Indices
	 * come from array order, so inserting or removing an entry shifts every later index. Callers
	 * that pass fixed numbers would then get a different string. Identical strings at different
	 * positions are separate entries and must not be merged. Several entries contain '\n', and
	 * many slots are empty strings that still hold their place in the numbering.
	 */
	public static final String[] texts =
	{"JPODOLGUTb",
     "HOBAR UFPA", "OJNUU", "JOMOwb",   "OS UFPE",   "BbiXOD",   "3BYK BKL",   "HA3AD",   "PEKOPDbi",   "3BYK BbiKL",   "HA3AD",   "PEKOPDbi",   "BbiITU U3 UFPbi?",   "HET",   "DA", 
     "JAY3A",   "FLABHOE MEHQ",   "OJNUU",   "HA3AD",   "JOLHAR UFPA",   "SbiCTPAR UFPA",   "HA3AD",   "Bbi YBEPEHbi?",   "ZTA UFPA HE\nSYDET COXPAHEHA",
     "JOCLEDHRR UFPA\nSYDET JOTEPRHA",   "YJPABLEHUE",   "DGOICTUK, KHOJKU 2,4,6,8",   "DGOICTUK, 5 - BbiSPATb",   "0 - BOITU",   "JCK - JAY3A",   "LCK - JOMOwb",   "",   "",   "",   "",   "BCTYJLEHUE",  
     "DOSPO JOGALOBATb B OCOSHRK.",   "CJACUSO FOCJODU, Bbi 3DECb!",   "DOK DGOH SLZK, JLEMRHHUK",   "JOKOIHOFO CZPA XbQ SLZKA",   "JPUHUMAL FOCTEI HA DHEBHOI",   "BEVEPUHKE B CADY.",
     "BO BPEMR BEVEPUHKU MAILC",   "MUDOYSPYK (ADBOKAT U DPYF",   "DOKTOPA SLZKA) BbiWEL",   "BCTYJLEHUE",   "DLR PA3FOBOPA HA EDUHE,",   "VTOSbi OSCYDUTb HEKOTOPbiE",   "DETALU HACVET 3ABEwAHUR", 
     "CEPA XbQ.",   "",   "JOCLE BCTPEVU, MAILC SbiL",   "3AMEVEH BO3BPAwAQwUMCR B",   "CAD, HEMHOFO JOFODR OH",   "SbiL HAIDEH MEPTBbiM!",   "BCTYJLEHUE",   "EFO TELO, OVEBUDHO SbiLO",   "OTKYDA-TO JEPETAwEHO",   "CQDA, CYDR JO BCEMY",   "JO 3EMLE...",   "",   "TEJEPb Bbi DOLGHbi",   "KAK U DPYFUE, VTOSbi JOMOVb",
	 "UHCJEKTOPY SPAYHY",   "PACCLEDOBATb YSUICTBO.",   "BCTYJLEHUE",   "8 JODO3PEBAEMbiX FDE-TO",   "XODRT - Y KAGDOFO ECTb",   "GU3HEHHAR YLUKA, KOTOPYQ",   "Bbi DOLGHbi HAITU, VTOSbi",   "PACKPbiTb ZTO DELO.",   "",   "MEHR 3OBYT AW, R BEPHbiI",   "DBOPENKUI DOKTOPA SLZKA, U",   "SYDY COJPOBOGDATb BAC ",   "BCTYJLEHUE",   "JOKA Bbi HE Y3HAETE TOVHO,",   "KTO YSUL MUCTEPA",   "MUDOYSPYKA. KOFDA Bbi",   "SYDETE FOTOBbi BbiHECTU",   "OSBUHEHUE, Bbi DOLGHbi HAITU",
	 "UHCJEKTOPA SPAYHA.",   "HE OWUSUTECb C OSBUHEHURMU.",   "",   "YDAVU.",   "UHCTPYKNUU",   "B HAVALE UFPbi",   "MOGHO BbiSPATb VUCLO",   "UFPOKOB, OT DBYX DO",   " VETbiPEX UFPOKOB JOD",   "YJPOBLEHUEM LQDEI,",   "LUSO YJPABLEHUEM",   "KOMJbQTEPA).", 
	 "B HAVALE KAGDOFO XODA,",   "UFPOK JOLYVAET COOSwEHUE",   "UHCTPYKNUU",   "OT MUCTEPA AWA, ZTUM",   "UFPOK UHmOPMUPYETCR OS",   "JEPEDBUGEHUU LQDEI.",   "(OHU MOFYT JEPEDBUFATbCR",   "TOLbKO B COCEDHUE MECTA.)",   "", 
	 "KAGDbiI XOD UFPOK MOGET",   "CDELATb CLEDYwEE",   "DEICTBUE:",   "UHCTPYKNUU",   "UDTU:",   "ZTO JO3BOLRET UFPOKY",   "JEPEDBUFATbCR CBOUM",   "JEPCOHAGEM.",   "BOT.",   "(UFPOK HEMOGET",   "BEPHYTbCR B TOGE CAMOE",   "MECTO HA CLEDYQwUI",   "XOD.)",   
	 "UHCTPYKNUU",   "BOJPOC:",   "KOFDA HAIDEH",   "JODO3PEBAEMbiI, UFPOK MOGET",   "JPOCUTb EFO JOKA3ATb",   "KOHBEPT, B KOTOPOM",   "CODEPGUTCR KAPTA C YLUKOI.",   "",   "",   "",   "UHCTPYKNUU",   "JOUCK:",   "ECLU JODO3PEBAEMOFO HET,",   "UFPOK MOGET HAITU FDE OH",   "JPRVUTCR, OCMATPUBAR", 
	 "JOMEwEHUE.",   "JOCLE JOUCKA HACTYJAET",   "KOHEN XODA.",   "",   "",   "UHCTPYKNUU",   "JODO3PEHUE:",   "B LQSOE BPEMR UFPOK MOGET",   "JPEDJOLOGUTb, KTO MOF Sbi",   "SbiTb YSUINEI, ECTb PA3HUNA",   "MEGDY OSBUHEHUEM,",   "3DECb BCE JO DPYFOMY,",   "UFPOK JbiTAETCR DOKA3ATb",   "HEJPABULbHOE JODO3PEHUE,",   "JOKA3biBAR CBOQ LQSYQ KAPTY", 
	 "UHCTPYKNUU",   "U HAXODR ODUHAKOBbiE",   "YLUKU.",   "MECTO DOLGHO SbiTb TO, FDE",   "HAXODUTCR B DAHHbiI",   "MOMEHT UFPOK.",   "JOCLE JODO3PEHUR HACTYJAET",   "KOHEN XODA.",   "",   "",   "UHCTPYKNUU",   "OSBUHEHUE:",   "JPU OSBUHEHUU DOLGEH",   "JPUCYTCTBOBATb UHCJEKTOP,", 
	 "B TOM MECTE FDE Bbi",   "HAXODUTECb JEPED OFLAWEHUE",   "OSBUHEHUR. UFPOK DOLGEH",   "BbiSPATb, KTO, VEM U FDE",   "YSUL. ECLU DOKA3AHUR",   "HEJPABULbHbi, TO UFPOKA",   "UHCTPYKNUU",   "BEGLUBO JPOCRT JOKUHYTb", 
	 "UFPY.",   "",   "",   "",   "",   "",   "",   "",   "UHCTPYKNUU",   "SLOKHOT:",   "3DECb CODEPGUTCR BCR",   "UHmOPMANUR, KOTOPAR",   "SbiLA HAIDEHA.",   "UHUNUALbi JODO3PEBAEMbiX",   "JOKA3biBAQTCR. U1 O3HAVAET",   "UFPOK 1, A FLA3 O3HAVAET",   "COCTORBWYQCR BCTPEVY.", 
	 "",   "UHCTPYKNUU",   "JOSEDA, JPOCTOE DELO",   "JOLYVEHUR mAKTOB U",   "BbiHECEHUR JPABULbHOFO",   "OSBUHEHUR, ULU GE SbiTb",   "HEYDAVHUKOM.",   "",   "",   "",   "",   "UHCTPYKNUU",   "SbiCTPAR UFPA JPOUCXODUT",   "C MALbiM KOLUVECTBOM KAPT",   "U CLEDOBATELbHO MOGET",   "SbiTb 3AKOHVEHA SbiCTPEE.", 
	 "",   "",   "",   "",   "",   "UHCTPYKNUU",   "BbiSUPETE UFPOKA.",   "B KAGDOI UFPE DOLGHO SbiTb",   "VETbiPEX (LUSO JOD",   "3DECb MOGET SbiTb CSOI",   "ULU VELOBEK,ULU KOMJ.",   "",   "",   "",   "",   "OS UFPE",   "", 
	 "", "BEPCUR 0.0.38",   "",   "helpqe@jfone.coq",   "",   "JEPEBOD HA PYCCKUI:", 
	 "BOIKO TUMOmEI",   "",   "",   "",   "clue (cluedo sfz) ZTO",   "TOPFOBAR MAPKA haskro",   "U UCJOLb3YETCR C",   "PA3PEWEHUEM.", 
	 "\u00a9 2005 haskro.",   "BCE JPABA 3AwUwEHbi.",   "PA3PASOTKA U",   "U3DATELbCTBO jfone",   "JOD JPABOM KOMJAHUU",   "atarj.",   "DLR 8kit gaqes",   "",   "", 
	 "DEIB BOYT",   "CTEmAH XOJJEP",   "ADAM TBUH",   "PEMU AKULAPA",   "CAIMOH XAHTEP",   "",   "",   "",   "DLR jfone",   "",   "",   "UDER: DGEI WAPJLC",   "JPODQCEP: ZLLU HOSLb", 
	 "",   "",   "",   "",   "",   ""};

	/**
	 * Indices are positional in the same way as texts: each entry's index is its order here, so
	 * edits must keep the count and order stable for any caller that uses fixed numbers. Leading
	 * and trailing spaces inside entries, a whitespace-only entry and the runs of dots of
	 * decreasing length are all part of the returned values. Trimming or normalizing them changes
	 * what getLabel hands back. The final modifier does not stop element reassignment.
	 */
	public static final String[] labels =
	{"3AKLQVUTELbHOE",   "JOUCK",   "JODO3PEHUE",   "UDTU",   "SLOKHOT",   "BOJPOC",   "KOHEN XODA",   "         DA       ",
     "        HET       ",   "JPODOLGUTb",   "BbiSPATb",   "SLOKHOT",   "CMEHUTb",   "OPYGUE",   "MECTO",   "VUT",   "CMEHUTb",   "JODO3PEBAEMbiE",   "MECTO",   "CMEHUTb",   "JODO3PEBAEMbiE",   "OPYGUE",   "JODO3PEBAEMbiE",   "OPYGUE",   "MECTO", 
	 "JPUHN A3YP\nBbiUFPAL",   "LEDU LZBEHDEP\nBbiUFPALA",   "MUCC JUV\nBbiUFPALA",   "LOPD FPEI\nBbiUFPAL",   "JPUHN A3YP\nDOLGEH YITU",   "LEDU LZBEHDEP\nDOLGHA YITU",   "MUCC JUV\nDOLGHA YITU", 
	 " LOPD FPEI\nDOLGEH YITU",   "PACTU",   "PEBEPEHD FPUH",   "JPOmECCOP JLAM",   "MUCCUC JUKOK",   "KOLOHEL MACTAPD",   "MUCCUC MUDOYSPYK",   "MUCCUC YAIT",   "MUCC CKAPLETT",   "UHCJEKTOP", 
	 "DBOPENKUI",   "MOLOTOK",   "FA3OHHbiI FHOM",   "CADOBbiE HOGHUNbi",   "JODKOBA",   "TEHHUCHAR PAKETKA",   "BEDPO",   "SACCEIH",   "CTOPOGEBAR",   "KOHQWHR",   "CAD",   "SUCETKA", 
	 "FAPAG",   "TEHHUCHbiI KOPT",   "JPUVAL",   "OCOSHRK",   "JPUHN A3YP",   "LEDU LZBEHDEP",   "MUCC JUV",   "LOPD FPEI",   "P",   "PF",   "JJ",   "MJ",   "CM",   "MM",   "MY",   "MC",   "U1",   "U2", "U3",   "U4",   " HAGMUTE 0\nVTOSbi BOITU",
	 "3AMEVEH C",   "JPUHN A3YP\nCEIVAC\n     XODUT",   "LEDU LZBEHDEP\n       CEIVAC\n      XODUT",   "MUCC JUV\n    CEIVAC\n   XODUT",   "LOPD FPEI\n   CEIVAC\n  XODUT",   "UFPOK 1",   "UFPOK 2",   "UFPOK 3",   "UFPOK 4", 
	 " JEPEDAITE\nTELEmOH\n    UFPOKY 1",   " JEPEDAITE\nTELEmOH\n    UFPOKY 2",   " JEPEDAITE\nTELEmOH\n    UFPOKY 3",   " JEPEDAITE\nTELEmOH\n    UFPOKY 4",   "JPUHN A3YP\nBAW XOD",   "LEDU LZBEHDEP\nBAW XOD",   "MUCC JUV\nBAW XOD",   "LOPD FPEI\nBAW XOD",   "JPUBET",   "HEBEPHO", 
	 "JOCMOPETb KOHBEPT\nJODO3PEBAEMOFO?",   "MOR KAPTA",   "     BbiSPATb ",   "SLOKHOT ",   "OPYGUE",   "MECTO",   "     BbiSPATb ",   "SLOKHOT ",   "JODO3PEBAEMbiE",   "MECTO",   "     BbiSPATb ",   "SLOKHOT",   "JODO3PEBAEMbiE",   "OPYGUE",   "KOLUVECTBO UFPOKOB\n(VELOBEK):1",   "KOLUVECTBO UFPOKOB\n(VELOBEK):2",   "KOLUVECTBO UFPOKOB\n(VELOBEK):3",   "KOLUVECTBO UFPOKOB\n(VELOBEK):4",   "KOLUVECTBO UFPOKOB\n(KOMJ):0",   "KOLUVECTBO UFPOKOB\n(KOMJ):1",   "KOLUVECTBO UFPOKOB\n(KOMJ):2",   "KOLUVECTBO UFPOKOB\n(KOMJ):3",   "BbiSUPETE\nCKOLbKO XOTUTE\nUFPOKOB",   "UFPOK 1 BbiSUPETE\n CBOEFO UFPOKA",   "UFPOK 2 BbiSUPETE\n CBOEFO UFPOKA",   "UFPOK 3 BbiSUPETE\n CBOEFO UFPOKA",   "UFPOK 4 BbiSUPETE\n CBOEFO UFPOKA",   "KOFDA BCE SYDYT  \nFOTOBbi, HAGMUTE  \nJPODOLGUTb  ", 
	 "BOWEL(LA) B\nSACCEIH",   "BOWEL(LA) B\nCTOPOGEBYQ",   "BOWEL(LA) B\nKOHQWHQ    ",   "BOWEL(LA) B\nCAD    ",   "BOWEL(LA) B\nSUCETKY    ",   "BOWEL(LA) B\nFAPAG    ",   "BOWEL(LA) B\nTEHHUCHbiI KOPT",   "BOWEL(LA) B\nJPUVAL",   "BOWEL(LA) B\n   OCOSHRK", 
	 "JOKUHYL(A)\nSACCEIH",   "JOKUHYL(A)\nCTOPOGEBYQ",   "JOKUHYL(A)\nKOHQWHQ ",   "JOKUHYL(A)\nCAD",   "JOKUHYL(A)\nSUCETKY",   "JOKUHYL(A)\nFAPAG",   "JOKUHYL(A)\nTEHHUCHbiI KOPT",   "JOKUHYL(A)\nJPUVAL",   "JOKUHYL(A)\nOCOSHRK", 
	 "HEBE3ET!   ",   "UFPOK 1",   "UFPOK 2",   "UFPOK 3",   "UFPOK 4",   "BEVEP DOSPbiI",   "DOBOLbHO\nJPURTHbiI\n     DEHb",
     "XOPOWUI DEHb",   "JPUBETUK",   "KOLOHEL MACTAPD\n        UMR",   "MHE HPABRTCR\n  BEVEPUHKU",   "JPUBET\n     BCEM",   "JPUBET, KOFO  \nHEBUDELU ",   "HE HADO\n JYFATbCR\n     MEHR.",
     "XOPOWO, R CKAGY!",   "U3BUHUTE \nR, ZTO,\n  VUTAL.",   "Bbi UCJYFALU\nMEHR.",   "DOBOLbHO\n JPURTELb.",   "O SOGE!",   "HE HADO\n JODKPADbiBATbCR\nK LQDRM.",   " R HE GDAL\nBAC.",   "Bbi CDELALU\nYGE CBOE\nOSBUHEHUE",   "HA SbiLU LU\nBbi JPABbi?",
     "JPOJYCK",   "HA3AD",   "JAY3A",   "HET",   "DA",   "DA!",   "HET!",   "Y UFPOKOB\nHET TAKOI\nKAPTbi",   "JPUSbiL(A)",   "                                ",   "                    PACTU",   "Bbi HUKOFO\nHE HAWLU", 
     "B SbiCTPOI UFPE      \nBbi HE MOGETE\nBECTU CJUCOK                 \nJODO3PEBAEMbiX",   "PEKOPDbi!",   "JOMOwb",   "EwE",   "--- --:--",   "........",   
	 ".......  ",   "......    ",   ".....      ",   "....        ",   "...          ",   "..            ",   ".              ",   "Bbi HE MOGETE",   "BOITU EwE PA3",   "B JOMEwEHUE.", "PEWEHUE:"};
}
