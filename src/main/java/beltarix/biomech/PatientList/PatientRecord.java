package beltarix.biomech.PatientList;

/**
 * The selected patient's full record: PatientInfoLoader fills it from the server, ModifyPatient
 * shows and edits it, PatientInfoUpdater sends it back.
 */
class PatientRecord {
    /**
     * All fields are static, so there is one record for the whole app and loading another patient
     * overwrites it.
     */
    static String name, surname, birthDate, address, city, region, postalCode, country, phone,
            mobilePhone, gender, pathology, weight, email, fax, profession, birthPlace, height,
            leftFootLength, rightFootLength, leftArmLength, rightArmLength, leftLegLength,
            rightLegLength, leftForearmLength, rightForearmLength, leftKneeAnkleLength,
            rightKneeAnkleLength, note;
}
