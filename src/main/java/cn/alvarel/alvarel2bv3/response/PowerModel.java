package cn.alvarel.alvarel2bv3.response;

/** The teacher's power over a class's exercise (exercise/power): 0 none, otherwise may mark. */
public class PowerModel {

    private int power;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
