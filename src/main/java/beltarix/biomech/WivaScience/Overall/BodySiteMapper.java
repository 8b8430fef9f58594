/*
 * Turns a body-site selection name into a joint name: left and right variants of elbow, shoulder,
 * knee, hip, foot and wrist collapse to one word, while neck and abdominal keep the selection name
 * unchanged.
 */
package beltarix.biomech.WivaScience.Overall;

class BodySiteMapper {
    private int level;
    private int siteIndex;
    private String siteName;
    private String bodyPart;

    /**
     * The bodyPart argument is stored as siteName and the bodyPart field starts empty, so
     * mapSiteToPart has to run last, after siteName is set.
     */
    BodySiteMapper(String bodyPart, int index){
        this.bodyPart = "";
        this.level = 1;
        this.siteName = bodyPart;
        this.siteIndex = index;

        mapSiteToPart();
    }


    private void mapSiteToPart(){
        // A name with no matching case leaves bodyPart as the empty string; a null siteName makes
        // the String switch throw NullPointerException.
        switch (siteName) {
            case "neck_selected":
                this.bodyPart = "neck_selected";
                break;
            case "abdominal_selected":
                this.bodyPart = "abdominal_selected";
                break;
            case "leftelbow_selected":
            case "rightelbow_selected":
                this.bodyPart = "elbow";
                break;
            case "leftshoulder_selected":
            case "rightshoulder_selected":
                this.bodyPart = "shoulder";
                break;
            case "leftknee_selected":
            case "rightknee_selected":
                this.bodyPart = "knee";
                break;
            case "lefthip_selected":
            case "righthip_selected":
                this.bodyPart = "hip";
                break;
            case "leftfoot_selected":
            case "rightfoot_selected":
                this.bodyPart = "foot";
                break;
            case "leftwrist_selected":
            case "rightwrist_selected":
                this.bodyPart = "wrist";
                break;
        }
    }
}
