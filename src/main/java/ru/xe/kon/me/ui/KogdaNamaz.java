package ru.xe.kon.me.ui;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SimpleTableModel;
import org.netbeans.microedition.lcdui.TableItem;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonHttpFacadeImplMod;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;

/**
 * A MIDlet whose screens and commands are built lazily by their getters and cached in fields. Both
 * commandAction methods tell sources apart by object identity against those cached fields.
 */
public class KogdaNamaz extends MIDlet implements CommandListener, ItemCommandListener {
    
    private boolean midletPaused = false;

    //<editor-fold defaultstate="collapsed" desc=" Generated Fields ">//GEN-BEGIN:|fields|0|
    private Command exitCommand;
    private Command okCommand;
    private Command helpCommand;
    private Command itemCommand;
    private Command okCommand1;
    private Command cancelCommand;
    private Command exitCommand1;
    private Command exitCommand2;
    private Command okCommand2;
    private Command okCommand3;
    private Form form;
    private StringItem stringItem1;
    private TableItem tableItem;
    private StringItem stringItem;
    private StringItem stringItem2;
    private StringItem stringItem4;
    private List list;
    private Form form1;
    private ChoiceGroup choiceGroup;
    private StringItem stringItem3;
    private StringItem stringItem5;
    private Form form2;
    private TableItem tableItem1;
    private WaitScreen waitScreen;
    private Ticker ticker;
    private SimpleTableModel tableModel1;
    private SimpleTableModel tableModel2;
    private SimpleCancellableTask task;
    //</editor-fold>//GEN-END:|fields|0|

    /**
     * The KogdaNamaz constructor.
     */
    public KogdaNamaz() {
    }

    //<editor-fold defaultstate="collapsed" desc=" Generated Method: initialize ">//GEN-BEGIN:|0-initialize|0|0-preInitialize
    /**
     * Initializes the application. 
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {//GEN-END:|0-initialize|0|0-postInitialize
        // write pre-initialize user code here
//GEN-LINE:|0-initialize|1|0-postInitialize
        // write post-initialize user code here
    }//GEN-BEGIN:|0-initialize|2|
    //</editor-fold>//GEN-END:|0-initialize|2|
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Method: startMIDlet ">//GEN-BEGIN:|3-startMIDlet|0|3-preAction
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {//GEN-END:|3-startMIDlet|0|3-postAction
        // write pre-action user code here
        switchDisplayable(null, getWaitScreen());//GEN-LINE:|3-startMIDlet|1|3-postAction
        // write post-action user code here
    }//GEN-BEGIN:|3-startMIDlet|2|
    //</editor-fold>//GEN-END:|3-startMIDlet|2|
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Method: resumeMIDlet ">//GEN-BEGIN:|4-resumeMIDlet|0|4-preAction
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {//GEN-END:|4-resumeMIDlet|0|4-postAction
        // write pre-action user code here
//GEN-LINE:|4-resumeMIDlet|1|4-postAction
        // write post-action user code here
    }//GEN-BEGIN:|4-resumeMIDlet|2|
    //</editor-fold>//GEN-END:|4-resumeMIDlet|2|
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Method: switchDisplayable ">//GEN-BEGIN:|5-switchDisplayable|0|5-preSwitch
    /**
     * Switches a current displayable in a passed alert to passed nextDisplayable.
     * The <code>alert</code> value may be null. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {//GEN-END:|5-switchDisplayable|0|5-preSwitch
        // write pre-switch user code here
        Display display = getDisplay();//GEN-BEGIN:|5-switchDisplayable|1|5-postSwitch
        // A null alert shows the next screen at once. Otherwise the alert is shown first and then
        // hands over to nextDisplayable.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }//GEN-END:|5-switchDisplayable|1|5-postSwitch
        // write post-switch user code here
    }//GEN-BEGIN:|5-switchDisplayable|2|
    //</editor-fold>//GEN-END:|5-switchDisplayable|2|
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Method: commandAction for Displayables ">//GEN-BEGIN:|7-commandAction|0|7-preCommandAction
    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {//GEN-END:|7-commandAction|0|7-preCommandAction
        // write pre-action user code here
        if (displayable == form) {//GEN-BEGIN:|7-commandAction|1|13-preAction
            // This EXIT-type command, labelled "Меню", goes back to the main list. The app itself
            // ends only through exitCommand1 on the list.
            if (command == exitCommand) {//GEN-END:|7-commandAction|1|13-preAction
                // write pre-action user code here
                switchDisplayable(null, getList());//GEN-LINE:|7-commandAction|2|13-postAction
                // write post-action user code here
            } else if (command == helpCommand) {//GEN-LINE:|7-commandAction|3|61-preAction
                // write pre-action user code here
                nextAdv();//GEN-LINE:|7-commandAction|4|61-postAction
                // write post-action user code here
            }//GEN-BEGIN:|7-commandAction|5|22-preAction
        } else if (displayable == form1) {
            // Cancel only leaves the form. The group keeps whatever the user picked, and since
            // form1 is cached, that pick is still shown next time, though it is not saved.
            if (command == cancelCommand) {//GEN-END:|7-commandAction|5|22-preAction
                // write pre-action user code here
                switchDisplayable(null, getList());//GEN-LINE:|7-commandAction|6|22-postAction
                // write post-action user code here
            } else if (command == okCommand1) {//GEN-LINE:|7-commandAction|7|14-preAction
                // write pre-action user code here
                switchDisplayable(null, getList());//GEN-LINE:|7-commandAction|8|14-postAction
                // write post-action user code here
                saveSettings();
            }//GEN-BEGIN:|7-commandAction|9|66-preAction
        } else if (displayable == form2) {
            if (command == exitCommand2) {//GEN-END:|7-commandAction|9|66-preAction
                // write pre-action user code here
                switchDisplayable(null, getForm());//GEN-LINE:|7-commandAction|10|66-postAction
                // write post-action user code here
            }//GEN-BEGIN:|7-commandAction|11|10-preAction
        } else if (displayable == list) {
            // The list is IMPLICIT, so picking an entry sends SELECT_COMMAND rather than a command
            // of its own.
            if (command == List.SELECT_COMMAND) {//GEN-END:|7-commandAction|11|10-preAction
                // write pre-action user code here
                listAction();//GEN-LINE:|7-commandAction|12|10-postAction
                // write post-action user code here
            } else if (command == exitCommand1) {//GEN-LINE:|7-commandAction|13|15-preAction
                // write pre-action user code here
                exitMIDlet();//GEN-LINE:|7-commandAction|14|15-postAction
                // write post-action user code here
            }//GEN-BEGIN:|7-commandAction|15|130-preAction
        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {//GEN-END:|7-commandAction|15|130-preAction
                // write pre-action user code here
//GEN-LINE:|7-commandAction|16|130-postAction
                // write post-action user code here
            } else if (command == WaitScreen.SUCCESS_COMMAND) {//GEN-LINE:|7-commandAction|17|129-preAction
                // write pre-action user code here
                switchDisplayable(null, getForm());//GEN-LINE:|7-commandAction|18|129-postAction
                // write post-action user code here
            }//GEN-BEGIN:|7-commandAction|19|7-postCommandAction
        }//GEN-END:|7-commandAction|19|7-postCommandAction
        // write post-action user code here
    }//GEN-BEGIN:|7-commandAction|20|
    //</editor-fold>//GEN-END:|7-commandAction|20|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: exitCommand ">//GEN-BEGIN:|12-getter|0|12-preInit
    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {//GEN-END:|12-getter|0|12-preInit
            // write pre-init user code here
            exitCommand = new Command("Меню", Command.EXIT, 0);//GEN-LINE:|12-getter|1|12-postInit
            // write post-init user code here
        }//GEN-BEGIN:|12-getter|2|
        return exitCommand;
    }
    //</editor-fold>//GEN-END:|12-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: form ">//GEN-BEGIN:|11-getter|0|11-preInit
    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {//GEN-END:|11-getter|0|11-preInit
            // write pre-init user code here
            form = new Form("Когда намаз?", new Item[] { getStringItem1(), getTableItem(), getStringItem(), getStringItem2(), getStringItem4() });//GEN-BEGIN:|11-getter|1|11-postInit
            form.setTicker(getTicker());
            form.addCommand(getExitCommand());
            form.addCommand(getHelpCommand());
            form.setCommandListener(this);//GEN-END:|11-getter|1|11-postInit
            // write post-init user code here
            loadForm();
        }//GEN-BEGIN:|11-getter|2|
        return form;
    }
    //</editor-fold>//GEN-END:|11-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: okCommand ">//GEN-BEGIN:|17-getter|0|17-preInit
    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {//GEN-END:|17-getter|0|17-preInit
            // write pre-init user code here
            okCommand = new Command("OK", Command.OK, 0);//GEN-LINE:|17-getter|1|17-postInit
            // write post-init user code here
        }//GEN-BEGIN:|17-getter|2|
        return okCommand;
    }
    //</editor-fold>//GEN-END:|17-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem1 ">//GEN-BEGIN:|18-getter|0|18-preInit
    /**
     * Returns an initiliazed instance of stringItem1 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem1() {
        if (stringItem1 == null) {//GEN-END:|18-getter|0|18-preInit
            // write pre-init user code here
            stringItem1 = new StringItem("Информация:", "По вопросам рекламы обращайтесь по номеру:+70000000000");//GEN-BEGIN:|18-getter|1|18-postInit
            stringItem1.setLayout(StringItem.LAYOUT_DEFAULT);//GEN-END:|18-getter|1|18-postInit
            // write post-init user code here
        }//GEN-BEGIN:|18-getter|2|
        return stringItem1;
    }
    //</editor-fold>//GEN-END:|18-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: ticker ">//GEN-BEGIN:|20-getter|0|20-preInit
    /**
     * Returns an initiliazed instance of ticker component.
     * @return the initialized component instance
     */
    public Ticker getTicker() {
        if (ticker == null) {//GEN-END:|20-getter|0|20-preInit
            // write pre-init user code here
            ticker = new Ticker("");//GEN-LINE:|20-getter|1|20-postInit
            // write post-init user code here
        }//GEN-BEGIN:|20-getter|2|
        return ticker;
    }
    //</editor-fold>//GEN-END:|20-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: tableItem ">//GEN-BEGIN:|23-getter|0|23-preInit
    /**
     * Returns an initiliazed instance of tableItem component.
     * @return the initialized component instance
     */
    public TableItem getTableItem() {
        if (tableItem == null) {//GEN-END:|23-getter|0|23-preInit
            // write pre-init user code here
            tableItem = new TableItem(getDisplay(), "Расписание:");//GEN-BEGIN:|23-getter|1|23-postInit
            tableItem.setModel(getTableModel1());//GEN-END:|23-getter|1|23-postInit
            // write post-init user code here
        }//GEN-BEGIN:|23-getter|2|
        return tableItem;
    }
    //</editor-fold>//GEN-END:|23-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: tableModel1 ">//GEN-BEGIN:|24-getter|0|24-preInit
    /**
     * Returns an initiliazed instance of tableModel1 component.
     * @return the initialized component instance
     */
    public SimpleTableModel getTableModel1() {
        if (tableModel1 == null) {//GEN-END:|24-getter|0|24-preInit
            // write pre-init user code here
            tableModel1 = new SimpleTableModel(new String[][] { {"Фаджр", "06:15"},{"Восход", "07:40"},{"Зенит", "12:28"},{"Зухр", "13:02"},{"Аср", "15:50"},{"Магриб", "17:14"},{"Иша", "18:44"} }, null);//GEN-LINE:|24-getter|1|24-postInit
            // write post-init user code here
        }//GEN-BEGIN:|24-getter|2|
        return tableModel1;
    }
    //</editor-fold>//GEN-END:|24-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem ">//GEN-BEGIN:|25-getter|0|25-preInit
    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {//GEN-END:|25-getter|0|25-preInit
            // write pre-init user code here
            stringItem = new StringItem("Полезная информация:", "Лучшее дело то, которое делается постоянно!", Item.PLAIN);//GEN-LINE:|25-getter|1|25-postInit
            // write post-init user code here
        }//GEN-BEGIN:|25-getter|2|
        return stringItem;
    }
    //</editor-fold>//GEN-END:|25-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem2 ">//GEN-BEGIN:|30-getter|0|30-preInit
    /**
     * Returns an initiliazed instance of stringItem2 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem2() {
        if (stringItem2 == null) {//GEN-END:|30-getter|0|30-preInit
            // write pre-init user code here
            stringItem2 = new StringItem("Срочная информация:", "Версия приложения:me0.0.1");//GEN-LINE:|30-getter|1|30-postInit
            // write post-init user code here
        }//GEN-BEGIN:|30-getter|2|
        return stringItem2;
    }
    //</editor-fold>//GEN-END:|30-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: itemCommand ">//GEN-BEGIN:|35-getter|0|35-preInit
    /**
     * Returns an initiliazed instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        if (itemCommand == null) {//GEN-END:|35-getter|0|35-preInit
            // write pre-init user code here
            itemCommand = new Command("Элемент", Command.ITEM, 0);//GEN-LINE:|35-getter|1|35-postInit
            // write post-init user code here
        }//GEN-BEGIN:|35-getter|2|
        return itemCommand;
    }
    //</editor-fold>//GEN-END:|35-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: helpCommand ">//GEN-BEGIN:|59-getter|0|59-preInit
    /**
     * Returns an initiliazed instance of helpCommand component.
     * @return the initialized component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {//GEN-END:|59-getter|0|59-preInit
            // write pre-init user code here
            helpCommand = new Command("Информ", Command.HELP, 0);//GEN-LINE:|59-getter|1|59-postInit
            // write post-init user code here
        }//GEN-BEGIN:|59-getter|2|
        return helpCommand;
    }
    //</editor-fold>//GEN-END:|59-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: list ">//GEN-BEGIN:|8-getter|0|8-preInit
    /**
     * Returns an initiliazed instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        if (list == null) {//GEN-END:|8-getter|0|8-preInit
            // write pre-init user code here
            list = new List("Когда намаз?", Choice.IMPLICIT);//GEN-BEGIN:|8-getter|1|8-postInit
            list.append("Расписание", null);
            list.append("Настройки", null);
            list.addCommand(getExitCommand1());
            list.setCommandListener(this);
            // With both flags false, MIDP leaves the first entry of the implicit list selected.
            list.setSelectedFlags(new boolean[] { false, false });//GEN-END:|8-getter|1|8-postInit
            // write post-init user code here
        }//GEN-BEGIN:|8-getter|2|
        return list;
    }
    //</editor-fold>//GEN-END:|8-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Method: listAction ">//GEN-BEGIN:|8-action|0|8-preAction
    /**
     * Performs an action assigned to the selected list element in the list component.
     */
    public void listAction() {//GEN-END:|8-action|0|8-preAction
        // enter pre-action user code here
        String __selectedString = getList().getString(getList().getSelectedIndex());//GEN-BEGIN:|8-action|1|9-preAction
        if (__selectedString != null) {
            // The match is on the visible label. These strings must stay the same as the ones
            // appended in getList.
            if (__selectedString.equals("Расписание")) {//GEN-END:|8-action|1|9-preAction
                // write pre-action user code here
                switchDisplayable(null, getForm());//GEN-LINE:|8-action|2|9-postAction
                // write post-action user code here
            } else if (__selectedString.equals("Настройки")) {//GEN-LINE:|8-action|3|65-preAction
                // write pre-action user code here
                switchDisplayable(null, getForm1());//GEN-LINE:|8-action|4|65-postAction
                // write post-action user code here
            }//GEN-BEGIN:|8-action|5|8-postAction
        }//GEN-END:|8-action|5|8-postAction
        // enter post-action user code here
    }//GEN-BEGIN:|8-action|6|
    //</editor-fold>//GEN-END:|8-action|6|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: okCommand1 ">//GEN-BEGIN:|12-getter|0|12-preInit
    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command getOkCommand1() {
        if (okCommand1 == null) {//GEN-END:|12-getter|0|12-preInit
            // write pre-init user code here
            okCommand1 = new Command("OK", Command.OK, 0);//GEN-LINE:|12-getter|1|12-postInit
            // write post-init user code here
        }//GEN-BEGIN:|12-getter|2|
        return okCommand1;
    }
    //</editor-fold>//GEN-END:|12-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: cancelCommand ">//GEN-BEGIN:|19-getter|0|19-preInit
    /**
     * Returns an initiliazed instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {//GEN-END:|19-getter|0|19-preInit
            // write pre-init user code here
            cancelCommand = new Command("Отмена", Command.CANCEL, 0);//GEN-LINE:|19-getter|1|19-postInit
            // write post-init user code here
        }//GEN-BEGIN:|19-getter|2|
        return cancelCommand;
    }
    //</editor-fold>//GEN-END:|19-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: form1 ">//GEN-BEGIN:|21-getter|0|21-preInit
    /**
     * Returns an initiliazed instance of form1 component.
     * @return the initialized component instance
     */
    public Form getForm1() {
        if (form1 == null) {//GEN-END:|21-getter|0|21-preInit
            // write pre-init user code here
            form1 = new Form("Настройки", new Item[] { getChoiceGroup(), getStringItem3(), getStringItem5() });//GEN-BEGIN:|21-getter|1|21-postInit
            form1.addCommand(getOkCommand1());
            form1.addCommand(getCancelCommand());
            form1.setCommandListener(this);//GEN-END:|21-getter|1|21-postInit
            // write post-init user code here
            initSettings();
        }//GEN-BEGIN:|21-getter|2|
        return form1;
    }
    //</editor-fold>//GEN-END:|21-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: choiceGroup ">//GEN-BEGIN:|26-getter|0|26-preInit
    /**
     * Returns an initiliazed instance of choiceGroup component.
     * @return the initialized component instance
     */
    public ChoiceGroup getChoiceGroup() {
        if (choiceGroup == null) {//GEN-END:|26-getter|0|26-preInit
            // write pre-init user code here
            choiceGroup = new ChoiceGroup("Город", Choice.EXCLUSIVE);//GEN-BEGIN:|26-getter|1|26-postInit
            choiceGroup.append("Астрахань", null);
            choiceGroup.append("Волгоград", null);
            choiceGroup.append("Екатеринбург", null);
            choiceGroup.append("Ижевск", null);
            choiceGroup.append("Казань", null);
            choiceGroup.append("Киев", null);
            choiceGroup.append("Москва", null);
            choiceGroup.append("Набережные Челны", null);
            choiceGroup.append("Нижний Новгород", null);
            choiceGroup.append("Оренбург", null);
            choiceGroup.append("Пермь", null);
            choiceGroup.append("Самара", null);
            choiceGroup.append("Санкт-Петербург", null);
            choiceGroup.append("Ставрополь", null);
            choiceGroup.append("Тюмень", null);
            choiceGroup.append("Ульяновск", null);
            choiceGroup.append("Уфа", null);
            choiceGroup.append("Челябинск", null);
            choiceGroup.append("Минск", null);
            choiceGroup.append("Ростов-на-Дону", null);
            choiceGroup.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
            // The flag array must have at least as many entries as the group has items, twenty
            // here. With every flag false, MIDP selects the first item of an EXCLUSIVE group.
            choiceGroup.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false });//GEN-END:|26-getter|1|26-postInit
            // write post-init user code here
        }//GEN-BEGIN:|26-getter|2|
        return choiceGroup;
    }
    //</editor-fold>//GEN-END:|26-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem3 ">//GEN-BEGIN:|28-getter|0|28-preInit
    /**
     * Returns an initiliazed instance of stringItem3 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem3() {
        if (stringItem3 == null) {//GEN-END:|28-getter|0|28-preInit
            // write pre-init user code here
            stringItem3 = new StringItem("Внимание!", "Когда Вы измените город, с сервера будут скачены необходимые данные. ");//GEN-LINE:|28-getter|1|28-postInit
            // write post-init user code here
        }//GEN-BEGIN:|28-getter|2|
        return stringItem3;
    }
    //</editor-fold>//GEN-END:|28-getter|2|
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Method: commandAction for Items ">//GEN-BEGIN:|31-commandAction|0|31-preCommandAction
    /**
     * Called by a system to indicated that a command has been invoked on a particular item.
     * @param command the Command that was invoked
     * @param item the Item where the command was invoked
     */
    public void commandAction(Command command, Item item) {//GEN-END:|31-commandAction|0|31-preCommandAction
        // write pre-action user code here
        if (item == stringItem4) {//GEN-BEGIN:|31-commandAction|1|36-preAction
            if (command == okCommand2) {//GEN-END:|31-commandAction|1|36-preAction
                // write pre-action user code here
                switchDisplayable(null, getForm2());//GEN-LINE:|31-commandAction|2|36-postAction
                // write post-action user code here
                initFullTimeTable();
            }//GEN-BEGIN:|31-commandAction|3|131-preAction
        } else if (item == stringItem5) {
            if (command == okCommand3) {//GEN-END:|31-commandAction|3|131-preAction
                // write pre-action user code here
                facade.updateCities();//GEN-LINE:|31-commandAction|4|131-postAction
                // write post-action user code here
                reloadCitiesList();
            }//GEN-BEGIN:|31-commandAction|5|31-postCommandAction
        }//GEN-END:|31-commandAction|5|31-postCommandAction
        // write post-action user code here
    }//GEN-BEGIN:|31-commandAction|6|
    //</editor-fold>//GEN-END:|31-commandAction|6|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem5 ">//GEN-BEGIN:|32-getter|0|32-preInit
    /**
     * Returns an initiliazed instance of stringItem5 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem5() {
        if (stringItem5 == null) {//GEN-END:|32-getter|0|32-preInit
            // write pre-init user code here
            stringItem5 = new StringItem("", "Обновить список городов", Item.BUTTON);//GEN-BEGIN:|32-getter|1|32-postInit
            stringItem5.addCommand(getOkCommand3());
            stringItem5.setItemCommandListener(this);
            stringItem5.setDefaultCommand(getOkCommand3());//GEN-END:|32-getter|1|32-postInit
            // write post-init user code here
        }//GEN-BEGIN:|32-getter|2|
        return stringItem5;
    }
    //</editor-fold>//GEN-END:|32-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: exitCommand1 ">//GEN-BEGIN:|16-getter|0|16-preInit
    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {//GEN-END:|16-getter|0|16-preInit
            // write pre-init user code here
            exitCommand1 = new Command("Выход", Command.EXIT, 0);//GEN-LINE:|16-getter|1|16-postInit
            // write post-init user code here
        }//GEN-BEGIN:|16-getter|2|
        return exitCommand1;
    }
    //</editor-fold>//GEN-END:|16-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: exitCommand2 ">//GEN-BEGIN:|62-getter|0|62-preInit
    /**
     * Returns an initiliazed instance of exitCommand2 component.
     * @return the initialized component instance
     */
    public Command getExitCommand2() {
        if (exitCommand2 == null) {//GEN-END:|62-getter|0|62-preInit
            // write pre-init user code here
            exitCommand2 = new Command("Выход", Command.EXIT, 0);//GEN-LINE:|62-getter|1|62-postInit
            // write post-init user code here
        }//GEN-BEGIN:|62-getter|2|
        return exitCommand2;
    }
    //</editor-fold>//GEN-END:|62-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: okCommand2 ">//GEN-BEGIN:|34-getter|0|34-preInit
    /**
     * Returns an initiliazed instance of okCommand2 component.
     * @return the initialized component instance
     */
    public Command getOkCommand2() {
        if (okCommand2 == null) {//GEN-END:|34-getter|0|34-preInit
            // write pre-init user code here
            okCommand2 = new Command("OK", Command.OK, 0);//GEN-LINE:|34-getter|1|34-postInit
            // write post-init user code here
        }//GEN-BEGIN:|34-getter|2|
        return okCommand2;
    }
    //</editor-fold>//GEN-END:|34-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: form2 ">//GEN-BEGIN:|64-getter|0|64-preInit
    /**
     * Returns an initiliazed instance of form2 component.
     * @return the initialized component instance
     */
    public Form getForm2() {
        if (form2 == null) {//GEN-END:|64-getter|0|64-preInit
            // write pre-init user code here
            form2 = new Form("Расписание на месяц", new Item[] { getTableItem1() });//GEN-BEGIN:|64-getter|1|64-postInit
            form2.addCommand(getExitCommand2());
            form2.setCommandListener(this);//GEN-END:|64-getter|1|64-postInit
            // write post-init user code here
        }//GEN-BEGIN:|64-getter|2|
        return form2;
    }
    //</editor-fold>//GEN-END:|64-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: stringItem4 ">//GEN-BEGIN:|33-getter|0|33-preInit
    /**
     * Returns an initiliazed instance of stringItem4 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem4() {
        if (stringItem4 == null) {//GEN-END:|33-getter|0|33-preInit
            // write pre-init user code here
            stringItem4 = new StringItem("", "Расписание на месяц", Item.BUTTON);//GEN-BEGIN:|33-getter|1|33-postInit
            stringItem4.addCommand(getOkCommand2());
            stringItem4.setItemCommandListener(this);
            stringItem4.setDefaultCommand(getOkCommand2());//GEN-END:|33-getter|1|33-postInit
            // write post-init user code here
        }//GEN-BEGIN:|33-getter|2|
        return stringItem4;
    }
    //</editor-fold>//GEN-END:|33-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: tableItem1 ">//GEN-BEGIN:|37-getter|0|37-preInit
    /**
     * Returns an initiliazed instance of tableItem1 component.
     * @return the initialized component instance
     */
    public TableItem getTableItem1() {
        if (tableItem1 == null) {//GEN-END:|37-getter|0|37-preInit
            // write pre-init user code here
            tableItem1 = new TableItem(getDisplay(), "");//GEN-BEGIN:|37-getter|1|37-postInit
            tableItem1.setModel(getTableModel2());//GEN-END:|37-getter|1|37-postInit
            // write post-init user code here
        }//GEN-BEGIN:|37-getter|2|
        return tableItem1;
    }
    //</editor-fold>//GEN-END:|37-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: tableModel2 ">//GEN-BEGIN:|44-getter|0|44-preInit
    /**
     * Returns an initiliazed instance of tableModel2 component.
     * @return the initialized component instance
     */
    public SimpleTableModel getTableModel2() {
        if (tableModel2 == null) {//GEN-END:|44-getter|0|44-preInit
            // write pre-init user code here
            tableModel2 = new SimpleTableModel(new String[][] {  }, new String[] {  });//GEN-LINE:|44-getter|1|44-postInit
            // write post-init user code here
        }//GEN-BEGIN:|44-getter|2|
        return tableModel2;
    }
    //</editor-fold>//GEN-END:|44-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: waitScreen ">//GEN-BEGIN:|128-getter|0|128-preInit
    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {//GEN-END:|128-getter|0|128-preInit
            // write pre-init user code here
            waitScreen = new WaitScreen(getDisplay());//GEN-BEGIN:|128-getter|1|128-postInit
            waitScreen.setTitle("загрузка данных");
            waitScreen.setCommandListener(this);
            waitScreen.setText("Загрузка данных...");
            // The task is started when the wait screen becomes current, and its result sends
            // SUCCESS_COMMAND or FAILURE_COMMAND to this listener.
            waitScreen.setTask(getTask());//GEN-END:|128-getter|1|128-postInit
            // write post-init user code here
        }//GEN-BEGIN:|128-getter|2|
        return waitScreen;
    }
    //</editor-fold>//GEN-END:|128-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: task ">//GEN-BEGIN:|134-getter|0|134-preInit
    /**
     * Returns an initiliazed instance of task component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {//GEN-END:|134-getter|0|134-preInit
            // write pre-init user code here
            task = new SimpleCancellableTask();//GEN-BEGIN:|134-getter|1|134-postInit
            // The wait screen runs this task off the UI thread when it is shown. initData
            // therefore runs before the schedule form exists, and it must not touch any Item.
            task.setExecutable(new Executable() {
                public void execute() throws Exception {
                    //write task-execution user code here
                    initData();
                }
            });//GEN-END:|134-getter|1|134-postInit
            // write post-init user code here
        }//GEN-BEGIN:|134-getter|2|
        return task;
    }
    //</editor-fold>//GEN-END:|134-getter|2|

    //<editor-fold defaultstate="collapsed" desc=" Generated Getter: okCommand3 ">//GEN-BEGIN:|136-getter|0|136-preInit
    /**
     * Returns an initiliazed instance of okCommand3 component.
     * @return the initialized component instance
     */
    public Command getOkCommand3() {
        if (okCommand3 == null) {//GEN-END:|136-getter|0|136-preInit
            // write pre-init user code here
            okCommand3 = new Command("Обновить", Command.OK, 0);//GEN-LINE:|136-getter|1|136-postInit
            // write post-init user code here
        }//GEN-BEGIN:|136-getter|2|
        return okCommand3;
    }
    //</editor-fold>//GEN-END:|136-getter|2|

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {//GEN-BEGIN:|6-getDisplay
        return Display.getDisplay(this);
    }//GEN-END:|6-getDisplay
    
    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {//GEN-BEGIN:|9-exitMIDlet
        // Clearing the current screen first, then calling destroyApp and notifyDestroyed, follows
        // the MIDP order for leaving on your own.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }//GEN-END:|9-exitMIDlet

    // Lifecycle
    //_______________________________________________________

    public void startApp() {
        // The first start builds and shows the wait screen. A start after pauseApp only resumes,
        // so screens and data already loaded are kept.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize();
            startMIDlet();
        }
        // Cleared on both paths, so a later pause and start counts as a resume again.
        midletPaused = false;
    }
    
    //_______________________________________________________

    public void pauseApp() {
        midletPaused = true;
    }
    
    //_______________________________________________________

    public void destroyApp(boolean unconditional) {
    }

    //_______________________________________________________    
    
    private int getAdvertisingsSize() {
        // Returns 0 for a missing array, so callers can guard the modulo steps against division by
        // zero.
        if (advertisings==null) return 0;
        return advertisings.length;
    }

    /**
     * Starts at 1, but initAdvertising replaces it before the first advertisement is shown.
     */
    private int currentIndex = 1;

    private String[] advertisings;
    private DayInfo dayInfo;
    private int day = 0;
    private String emagencyInfo;
    
    /**
     * The facade is created with the MIDlet itself, before any screen. Every screen shares this
     * one instance.
     */
    private KonFacade facade = new KonFacadeImplFile(null);

    private int[] cityIds;
    /**
     * These are parallel to cityIds and hold the ChoiceGroup position of each city.
     */
    private int[] cityItemIds;

    //_______________________________________________________

    public String[] getAdvertisings() {
        return advertisings;
    }

    //_______________________________________________________

     public void setAdvertisings(String[] advertisings) {
        this.advertisings = advertisings;
    }

    //_______________________________________________________

    public int getCurrentIndex() {
        return currentIndex;
    }

    //_______________________________________________________

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    //_______________________________________________________

    public DayInfo getDayInfo() {
        return dayInfo;
    }

    //_______________________________________________________

    public void setDayInfo(DayInfo dayInfo) {
        this.dayInfo = dayInfo;
    }

    //_______________________________________________________

    public String getEmagencyInfo() {
        return emagencyInfo;
    }

    //_______________________________________________________

    public void setEmagencyInfo(String emagencyInfo) {
        this.emagencyInfo = emagencyInfo;
    }

    //_______________________________________________________

    public int getDay() {
        // The day of the month, 1 to 31, is read fresh on each call, so a session running past
        // midnight picks up the new day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    //_______________________________________________________
    //_______________________________________________________

    private void initData() {
        facade.initData();

        setAdvertisings(facade.getAdvertisings());

        // The facade takes the day boxed as an Integer.
        setDayInfo(facade.getDayInfo(new Integer(getDay())));

        emagencyInfo = facade.getEmagencyInfo();

        // A non-empty error text from the HTTP facade is shown through the urgent-information
        // item. It is appended to any urgent text, or used alone when there is none.
        if (!Util.isEmpty(KonHttpFacadeImplMod.errorString)) {
            if (emagencyInfo==null) emagencyInfo = KonHttpFacadeImplMod.errorString;
            else emagencyInfo += KonHttpFacadeImplMod.errorString;
        }

    }

    //_______________________________________________________

    private void initAdvertising() {
        if (getAdvertisingsSize()!=0){
            // The low bit of the clock picks one of two ways to choose the first advertisement: by
            // day of month, or by the clock itself.
            long parity = System.currentTimeMillis() % 2;
            if (parity!=0) {
                // With day 17 and 5 advertisements, the index is 17 % 5 = 2. The same day always
                // starts at the same one.
                currentIndex = getDay() % getAdvertisingsSize();
            } else {
                // The remainder is below the array size, so the cast to int cannot overflow. For
                // example, 1234567 ms with 4 advertisements gives index 3.
                long randomValue = System.currentTimeMillis() % getAdvertisingsSize();
                currentIndex = (int) randomValue;
            }

            showAdvertising();
        } else {
            // With no advertisements the information text is blanked but its label stays.
            stringItem1.setText("");
        }

        initButtons();
    }
 
    //_______________________________________________________

    private void showAdvertising() {
        // Nothing is shown until the schedule form's items exist. currentIndex must be below
        // advertisings.length.
        if (stringItem1 != null) {
            stringItem1.setText(advertisings[currentIndex]);
        }
    }

    //_______________________________________________________

    private void initButtons() {

    }

    //_______________________________________________________

    private void initEmagencyInfo() {

        // When there is no urgent text, the label is cleared as well, so the item takes no visible
        // space.
        if (Util.isEmpty(emagencyInfo)) {
            stringItem2.setText("");
            stringItem2.setLabel("");
        } else {
            stringItem2.setLabel("Срочная информация:");
            stringItem2.setText(emagencyInfo);
        }
    }

    //_______________________________________________________

    private void initInfo() {

         // dayInfo must already be set by initData, because it is used here without a null check.
         stringItem.setText(dayInfo.getInfo());

        // The label is rebuilt on every load, so it follows the current date.
        tableItem.setLabel("Расписание на " + KonUtils.getCurrentDate() + ":");

        Integer[] hours = dayInfo.getHours();
        Integer[] minutes = dayInfo.getMinutes();
        // Exactly seven rows are written, matching the seven rows of tableModel1 and the indexes 0
        // to 6 of hours and minutes. Index 1 is the time column of each name/time pair, so the
        // names stay as they are.
        for (int i = 0; i < 7; i++) {
            tableModel1.setValue(1,i,KonUtils.getTimeFormat(hours[i], minutes[i]));
        }
    }

    //_______________________________________________________

    private void nextAdv() {
        // nothing to cycle through when no advertisings are loaded
        if (getAdvertisingsSize() == 0) {
            return;
        }
        // The index wraps to the first advertisement. With 3 advertisements, index 2 goes to 0.
        currentIndex =  (currentIndex+1) % getAdvertisingsSize();
        showAdvertising();
    }

    //_______________________________________________________

    private void loadForm(){
        // The order matters. initData fills advertisings, dayInfo and emagencyInfo, and the three
        // init steps after it only read those fields. Each call asks the facade again, so a city
        // change shows up when this is rerun.
        initData();
        initAdvertising();
        initInfo();
        initEmagencyInfo();
    }

    //_______________________________________________________

    private void initSettings() {
        City[] cities = facade.getCities();

        // An empty or missing city list triggers one update from the facade before the list is
        // read again.
        if (cities==null || cities.length==0){
            facade.updateCities();
            cities = facade.getCities();
        }

        cityIds = new int[cities.length];
        cityItemIds = new int[cities.length];

        // This drops the city names hard-coded in getChoiceGroup, so the list and cityIds come
        // only from the facade and stay index-aligned.
        choiceGroup.deleteAll();
        for (int i = 0; i < cities.length; i++) {
            choiceGroup.append(cities[i].getName(), null);
            cityIds[i] = cities[i].getId();
        }

        // Each item position equals its array index. cityItemIds[i] is the ChoiceGroup index of
        // the city with id cityIds[i].
        for (int i = 0; i < cityIds.length; i++) {
            cityItemIds[i] = i;
        }

        String[] sysData = facade.getSysData();

        // index 1 of the system data holds the selected city id
        String city = sysData[SystemDataField.CITY];

        // With no stored city, id 1 is looked up. A stored value that is not a number makes
        // parseInt throw NumberFormatException.
        int cityId = 1;
        if (!Util.isEmpty(city)) {
            cityId = Integer.parseInt(city);
        }

        // If the stored id is not in the list, the first item is selected.
        int itemId = 0;
        for (int i = 0; i < cityIds.length; i++) {
            if (cityIds[i]==cityId) {
                itemId = cityItemIds[i];
                break;
            }
        }

        // The group is EXCLUSIVE, so selecting this item clears any other selection.
        choiceGroup.setSelectedIndex(itemId, true);
    }

    //_______________________________________________________

    private void saveSettings() {

        // If no item is selected, id 0 is compared and saved.
        int cityId = 0;

        for (int i = 0; i < cityIds.length; i++) {
            if (choiceGroup.isSelected(cityItemIds[i])) {
                cityId = cityIds[i];
                break;
            }
        }

        String[] sysData = facade.getSysData();

        // The stored value is a string, so the chosen id is compared in string form. Saving,
        // fetching from the server and rebuilding the schedule happen only when the city really
        // changed. Pressing OK on an unchanged choice does nothing here.
        if (!String.valueOf(cityId).equals(sysData[SystemDataField.CITY])) {
            sysData[SystemDataField.CITY] = String.valueOf(cityId);
            facade.saveSysData(sysData);

            facade.gettingDataFromServer(false);

            // A null form means the schedule screen was never built. Its first getForm call will
            // run loadForm anyway, so there is nothing to refresh yet.
            if (form!=null) {
                loadForm();
            }

        }

    }

    //_______________________________________________________

    private void initFullTimeTable() {
        tableModel2.setColumnNames(facade.getDaysNames());
        tableModel2.setValues(facade.getFullTimeTable());

    }

    //_______________________________________________________

    private void reloadCitiesList() {
       // Rebuilding only makes sense once the settings form and its group exist. Without this
       // check, initSettings would fail on a null choiceGroup.
       if (choiceGroup!=null) {
           choiceGroup.deleteAll();
           initSettings();
       }
       
    }

    //_______________________________________________________

}
