/*
 * Runs RegistrationTestBean through the same steps as the dialog form's tests: search,
 * registration, validators, a sorted list and a registration against a recorder of the
 * RegistrationDialogService type. Its expectations differ in places: the not-found message omits
 * the title, a phone may start with 8, and a photo sent to the service must decode to 800×600.
 * open gives each test a fresh bean from AbstractBean.create.
 */
package ru.almera.custom.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.almera.custom.Forms;
import ru.almera.custom.dialog.registration.RegistrationDialogService;
import ru.seltevo.almera.kernel.common.AbstractBean;
import ru.seltevo.bgbilling.common.BGException;

public class RegistrationTestBeanTest
{
    private RegistrationTestBean bean;

    @Before
    public void open() throws Exception
    {
        bean = AbstractBean.create( RegistrationTestBean.class );
    }

    @Test
    public void findContractBranches() throws Exception
    {
        bean.setContractTitle( "9999" );
        bean.findContract();
        assertEquals( 0, bean.getStep() );
        // Unlike the dialog form, the message does not repeat the title.
        assertEquals( "Договор не найден", bean.getFindError() );

        bean.setContractTitle( "1001" );
        bean.findContract();
        assertEquals( 1, bean.getStep() );
        // Only the number of tariffs is checked, not their titles or order.
        assertEquals( 3, bean.getTariffList().size() );

        bean.setContractTitle( "2002" );
        bean.findContract();
        assertEquals( 2, bean.getStep() );
        assertTrue( bean.isTariffError() );
    }

    @Test
    public void registrationSkipsNotImageAndCardIsOfContract() throws Exception
    {
        bean.setContractTitle( "1001" );
        bean.setPhotoDocument1( Forms.PHOTO );
        // The same PHOTO file uploaded in two slots counts twice; with GREY_ALPHA and without
        // pom.xml that makes three files.
        bean.setPhotoDocument7( Forms.PHOTO );
        bean.setPhotoDocument2( Forms.GREY_ALPHA );
        bean.setPhotoDocument3( Forms.NOT_IMAGE );
        bean.registration();
        assertThat( bean.getResultText(), containsString( "Договор 1001 зарегистрирован" ) );
        assertThat( bean.getResultText(), containsString( "прикреплено файлов: 3" ) );
        assertThat( Forms.card( bean::exportContractCard ), containsString( "title: 1001" ) );
    }

    @Test
    public void validators()
    {
        assertEquals( "Не заполнено поле \"Телефон\"", Forms.validate( bean::validatePhone, "" ) );
        // The leading + is not a digit.
        assertEquals( "В поле \"Телефон\" могут быть только цифры", Forms.validate( bean::validatePhone, "+79001234567" ) );
        assertEquals( "Телефон короче 11 цифр", Forms.validate( bean::validatePhone, "7900123456" ) );
        // Eleven digits starting with 8 pass here; the dialog form requires a leading 7.
        assertNull( Forms.validate( bean::validatePhone, "89001234567" ) );

        // A null date must give a message, as an empty one would.
        assertNotNull( Forms.validate( bean::validateDocDate, null ) );
        assertNotNull( Forms.validate( bean::validateDocDate, "01.01." + (Calendar.getInstance().get( Calendar.YEAR ) + 1) ) );
        assertNull( Forms.validate( bean::validateDocDate, "01.02.2010" ) );
    }

    @Test
    public void listItemsSortedByTitle() throws Exception
    {
        assertEquals( "[2:Архангельск, 3:Вологда, 1:Москва]", bean.getContractParameterListItemList( 1 ).toString() );
    }

    @Test
    public void photoIs800x600AndCidFallsBackToMinusOne() throws Exception
    {
        // The service type is the dialog form's; the recorder is built from it to match the test
        // bean's registrationService field.
        List<Object> call = Forms.serviceWithoutCid( bean, RegistrationDialogService.class );
        bean.setPhotoDocument2( Forms.PHOTO );
        bean.setPhotoDocument7( Forms.PHOTO );
        bean.registration();
        // Argument 5 of the recorded call holds the second document photo, which must decode to
        // 800×600, not the 1280×720 the other forms use.
        assertEquals( new Dimension( 800, 600 ), Forms.imageSize( call.get( 5 ) ) );
        // the seventh photo is sent with its name too
        assertEquals( "photo.png", call.get( 19 ) );
        assertThat( assertThrows( BGException.class, bean::exportContractCard ).getMessage(), containsString( "id=-1" ) );
    }
}
