/*
 * MIDlet entry point: the constructor records itself in a static instance, obtains its Display and
 * builds one GameCanvas, which startApp shows. Static text tables hold contact lines, the intro
 * story with control hints, and difficulty names for other code to read. exit() shuts down through
 * the stored instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
  RobortMidlet is the main class to controll midlet..
*/
public class RobortMidlet extends MIDlet {

  
  private Display display;
  private GameCanvas  screen;

  /**
   * Set by the constructor and cleared by exit(), which dereferences it, so exit() needs a
   * constructed midlet.
   */
  static RobortMidlet instance;
  public RobortMidlet() {
    instance=this;
    display = Display.getDisplay(this);
    screen = new GameCanvas(this,display);
  }

  static   StringBuffer [] serviceContacts=new StringBuffer [4];
  static   StringBuffer [] introLines=new StringBuffer [9];
  static StringBuffer[] difficultyLevels = new StringBuffer[3];
  static{serviceContacts [0]=new StringBuffer ("客服电话:");
    serviceContacts[1]=new StringBuffer ("000-00000000");
    serviceContacts [2]=new StringBuffer ("客服邮箱:");
    serviceContacts [3]=new StringBuffer ("support@mail.example");


    introLines[0]=new StringBuffer ("经过多年的研究,第一部");
    introLines[1]=new StringBuffer ("战斗机甲被成功的制造");
    introLines[2]=new StringBuffer ("出来,在经过严格的训练");
    introLines[3]=new StringBuffer ("测试后立即被投入到了");
    introLines[4]=new StringBuffer ("实战中,你便是这战斗机");
    introLines[5]=new StringBuffer ("甲的操作者,你能顺利完");
    introLines[6]=new StringBuffer ("成任务么?");
    introLines[7]=new StringBuffer ("方向键或2 4 6 8移动");
    introLines[8]=new StringBuffer ("中间确认键或5 开火");
    difficultyLevels[0] = new StringBuffer("容易");
    difficultyLevels[1] = new StringBuffer("一般");
    difficultyLevels[2] = new StringBuffer("困难");

  }
  public void destroyApp(boolean unconditional) {
  }
  public void pauseApp() {
  }
  public void startApp() {
      // Re-shows the same canvas built once in the constructor whenever the platform starts or
      // resumes the midlet.
      display.setCurrent(screen);
  } 
  public static void exit(){
      instance.destroyApp(true);
      // The platform does not call destroyApp after notifyDestroyed, so destroyApp runs first.
      instance.notifyDestroyed();
      instance=null;
  }
}
