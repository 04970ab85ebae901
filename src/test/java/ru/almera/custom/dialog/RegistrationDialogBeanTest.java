/*
 * Drives RegistrationDialogBean through a contract search, a registration with uploads, its field
 * validators, a sorted list parameter and a registration against a recording service. Each test
 * starts from a new bean made in open by AbstractBean.create, which fills the injected services
 * and runs init. The search test walks three titles in turn on one bean, checking the step reached
 * after each: 0 when not found, 1 with a tariff list, 2 with a tariff error. The validator cases
 * pin the messages and limits of each field, so a change to a rule shows up here as a changed
 * message or null.
 */
package ru.almera.custom.dialog;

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

public class RegistrationDialogBeanTest
{
    private RegistrationDialogBean bean;

    @Before
    public void open() throws Exception
    {
        bean = AbstractBean.create( RegistrationDialogBean.class );
    }

    @Test
    public void findContractBranches() throws Exception
    {
        bean.setContractTitle( "9999" );
        bean.findContract();
        assertEquals( 0, bean.getStep() );
        // The error text repeats the searched title.
        assertEquals( "Договор 9999 не найден", bean.getFindError() );

        bean.setContractTitle( "1001" );
        bean.findContract();
        assertEquals( 1, bean.getStep() );
        // Tariffs are listed as id:title in the order shown.
        assertEquals( "[1:Домашний 100, 2:Домашний 500, 3:Бизнес]", bean.getTariffList().toString() );

        bean.setContractTitle( "2002" );
        bean.findContract();
        assertEquals( 2, bean.getStep() );
        // Step 2 is reached with the tariff error flag set.
        assertTrue( bean.isTariffError() );
    }

    @Test
    public void registrationSkipsNotImageAndCardIsOfContract() throws Exception
    {
        bean.setContractTitle( "2001" );
        bean.setLastName( "Иванов" );
        bean.setPhotoDocument1( Forms.PHOTO );
        // pom.xml is not an image and is skipped, leaving three attached files.
        bean.setPhotoDocument2( Forms.NOT_IMAGE );
        bean.setPhotoDocument3( Forms.GREY_ALPHA );
        bean.setPhotoDocument4( Forms.ALPHA );
        bean.registration();
        // Matched exactly, including the two spaces after Иванов; only the last name is set in
        // this test.
        assertEquals( "Договор 2001 зарегистрирован на абонента Иванов  , прикреплено файлов: 3", bean.getResultText() );
        assertThat( Forms.card( bean::exportContractCard ), containsString( "title: 2001" ) );
    }

    @Test
    public void validators()
    {
        assertEquals( "Не заполнено поле \"Телефон\"", Forms.validate( bean::validatePhone, "" ) );
        // Unlike the Bradcom form, dashes are rejected here: digits only.
        assertEquals( "В поле \"Телефон\" могут быть только цифры", Forms.validate( bean::validatePhone, "7-900-123-45-67" ) );
        // 7900123456 has 10 digits, one short of the required 11.
        assertEquals( "Телефон короче 11 цифр", Forms.validate( bean::validatePhone, "7900123456" ) );
        // Eleven digits, but the number must start with 7, not 8.
        assertEquals( "Телефон должен начинаться с 7", Forms.validate( bean::validatePhone, "89001234567" ) );
        assertNull( Forms.validate( bean::validatePhone, "79001234567" ) );

        // Taken at run time, so 01.01 of next year stays in the future whenever the test runs.
        int nextYear = Calendar.getInstance().get( Calendar.YEAR ) + 1;
        assertEquals( "Не заполнено поле \"Дата выдачи\"", Forms.validate( bean::validateDocDate, "" ) );
        // There is no 31 February, so this date must be rejected.
        assertNotNull( Forms.validate( bean::validateDocDate, "31.02.2010" ) );
        assertNotNull( Forms.validate( bean::validateDocDate, "01.01." + nextYear ) );
        assertNull( Forms.validate( bean::validateDocDate, "01.02.2010" ) );

        assertEquals( "Не заполнено поле \"MAC\"", Forms.validate( bean::validateMAC, "" ) );
        // Lower-case hex with colons is rejected, though lower case without separators and upper
        // case with colons or dashes both pass.
        assertNotNull( Forms.validate( bean::validateMAC, "00:1a:2b:3c:4d:5e" ) );
        // g is not a hex digit.
        assertNotNull( Forms.validate( bean::validateMAC, "001a2b3c4d5g" ) );
        assertNull( Forms.validate( bean::validateMAC, "001a2b3c4d5e" ) );
        assertNull( Forms.validate( bean::validateMAC, "00:1A:2B:3C:4D:5E" ) );
        assertNull( Forms.validate( bean::validateMAC, "00-1A-2B-3C-4D-5E" ) );

        assertNotNull( Forms.validate( bean::validateSer, "123" ) );
        assertNull( Forms.validate( bean::validateSer, "1234" ) );
        assertNotNull( Forms.validate( bean::validateNum, "12345a" ) );
        assertNull( Forms.validate( bean::validateNum, "123456" ) );
    }

    @Test
    public void listItemsSortedByTitle() throws Exception
    {
        // Ordered by title, so id 2 comes before id 1.
        assertEquals( "[2:Вид на жительство, 1:Паспорт РФ]", bean.getContractParameterListItemList( 2 ).toString() );
    }

    @Test
    public void photoIs1280x720AndCidFallsBackToMinusOne() throws Exception
    {
        List<Object> call = Forms.serviceWithoutCid( bean, RegistrationDialogService.class );
        bean.setPhotoDocument1( Forms.PHOTO );
        bean.registration();
        // Argument 2 of the recorded call holds the first document photo, which must decode to
        // 1280×720.
        assertEquals( new Dimension( 1280, 720 ), Forms.imageSize( call.get( 2 ) ) );
        // With no cid in the answer the contract id is -1, and the export must fail naming it.
        assertThat( assertThrows( BGException.class, bean::exportContractCard ).getMessage(), containsString( "id=-1" ) );
    }
}
