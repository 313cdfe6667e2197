-- Seed rows for General Awareness (GAHome, GAModuleDetail, GATestGymQuiz, ViewGAQuestionSet).
-- Made-up practice content. The ga_qsets rows repeat, value for value, rows that
-- DBAdapter.onUpgrade inserts (same id, section and qsetid), all under the GA product 3462:
-- one Free and two Paid sets per topic. Free rows have the lowest id of their topic, so
-- GAModuleDetail (which labels by list position) shows them first.
-- ga_questions: five options each; correct_option in digit form ('1'..'5') or letter form
-- ('a'..'e'); instruction '' when there is none; option_marked '' and is_bookmarked 'F' until
-- the user answers or bookmarks.

INSERT INTO ga_qsets VALUES('Free',1,'Basic','Static General Awareness',0,1801970,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Free',2,'Basic','Current General Awareness',0,1801983,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Free',3,'Basic','Current Business Awareness',0,1801996,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',4,'Basic','Current Business Awareness',0,1801997,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',5,'Basic','Current Business Awareness',0,1801998,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',9,'Basic','Current General Awareness',0,1801984,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',10,'Basic','Current General Awareness',0,1801985,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',22,'Basic','Static General Awareness',0,1801971,3462,'F',0,0,'F');
INSERT INTO ga_qsets VALUES('Paid',23,'Basic','Static General Awareness',0,1801972,3462,'F',0,0,'F');

-- (id, qsetid, question_id, instruction, description, option_1..option_5, correct_option,
--  solution, difficulty_level, time_taken, option_marked, is_bookmarked)
-- Static General Awareness, Free (digit form)
INSERT INTO ga_questions VALUES(1,1801970,7001,'','<p>Which planet is called the Red Planet?</p>','<p>Venus</p>','<p>Mars</p>','<p>Jupiter</p>','<p>Saturn</p>','<p>Mercury</p>','2','<p>Iron oxide dust gives Mars its red colour.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(2,1801970,7002,'<p>Choose the correct number.</p>','<p>How many sides does a hexagon have?</p>','<p>4</p>','<p>5</p>','<p>6</p>','<p>7</p>','<p>8</p>','3','<p>Hexa means six.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(3,1801970,7003,'','<p>Which gas do green plants take in to make food?</p>','<p>Carbon dioxide</p>','<p>Oxygen</p>','<p>Nitrogen</p>','<p>Hydrogen</p>','<p>Helium</p>','1','<p>Photosynthesis turns carbon dioxide and water into sugar.</p>','Basic','','','F');
-- Static General Awareness, Paid
INSERT INTO ga_questions VALUES(4,1801971,7011,'','<p>How many days does a leap year have?</p>','<p>364</p>','<p>365</p>','<p>366</p>','<p>367</p>','<p>360</p>','3','<p>February gets a 29th day.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(5,1801971,7012,'','<p>Which is the largest ocean?</p>','<p>Atlantic</p>','<p>Indian</p>','<p>Arctic</p>','<p>Pacific</p>','<p>Southern</p>','4','<p>The Pacific covers about a third of the Earth.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(6,1801972,7021,'','<p>Water boils at sea level at how many degrees Celsius?</p>','<p>90</p>','<p>100</p>','<p>110</p>','<p>120</p>','<p>80</p>','2','<p>At one atmosphere water boils at 100 degrees Celsius.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(7,1801972,7022,'','<p>How many continents are there?</p>','<p>5</p>','<p>6</p>','<p>7</p>','<p>8</p>','<p>9</p>','3','<p>Seven continents are usually counted.</p>','Basic','','','F');
-- Current General Awareness, Free (letter form)
INSERT INTO ga_questions VALUES(8,1801983,7101,'<p>Read the news item and answer.</p>','<p>The town of Riverdale opened a new library last week. What did it open?</p>','<p>A school</p>','<p>A library</p>','<p>A bridge</p>','<p>A park</p>','<p>A museum</p>','b','<p>The item says a library was opened.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(9,1801983,7102,'','<p>The Hilltown marathon this year was run over how many kilometres?</p>','<p>10</p>','<p>21</p>','<p>30</p>','<p>42</p>','<p>50</p>','d','<p>A full marathon is about 42 km.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(10,1801983,7103,'','<p>Which month did the Lakeside book fair take place in?</p>','<p>January</p>','<p>March</p>','<p>June</p>','<p>September</p>','<p>December</p>','a','<p>The fair is held every January.</p>','Basic','','','F');
-- Current General Awareness, Paid
INSERT INTO ga_questions VALUES(11,1801984,7111,'','<p>How many teams played in the Coastal Cup?</p>','<p>4</p>','<p>6</p>','<p>8</p>','<p>10</p>','<p>12</p>','c','<p>Eight teams took part.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(12,1801984,7112,'','<p>What did the Greenvale council plant this spring?</p>','<p>Trees</p>','<p>Flowers</p>','<p>Rice</p>','<p>Wheat</p>','<p>Grass</p>','a','<p>The council planted trees along its roads.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(13,1801985,7121,'','<p>Where was the Winter Science Fair held?</p>','<p>Northport</p>','<p>Southport</p>','<p>Eastport</p>','<p>Westport</p>','<p>Midport</p>','b','<p>It was held in Southport.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(14,1801985,7122,'','<p>How long did the Hilltown bridge repair take?</p>','<p>1 week</p>','<p>2 weeks</p>','<p>1 month</p>','<p>2 months</p>','<p>1 year</p>','c','<p>The repair took one month.</p>','Basic','','','F');
-- Current Business Awareness, Free (digit form)
INSERT INTO ga_questions VALUES(15,1801996,7201,'','<p>What does CEO stand for?</p>','<p>Chief Executive Officer</p>','<p>Chief Economic Officer</p>','<p>Central Executive Office</p>','<p>Chief Engineering Officer</p>','<p>Company Executive Officer</p>','1','<p>CEO is the Chief Executive Officer.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(16,1801996,7202,'','<p>A company sells goods worth 100 and spends 80. What is its profit?</p>','<p>10</p>','<p>20</p>','<p>80</p>','<p>100</p>','<p>180</p>','2','<p>Profit = 100 - 80 = 20.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(17,1801996,7203,'','<p>Which of these is a stock index?</p>','<p>GDP</p>','<p>CPI</p>','<p>NIFTY</p>','<p>GST</p>','<p>EMI</p>','3','<p>NIFTY is an index of shares.</p>','Basic','','','F');
-- Current Business Awareness, Paid
INSERT INTO ga_questions VALUES(18,1801997,7211,'','<p>What is a startup''s first round of outside money often called?</p>','<p>Seed funding</p>','<p>Dividend</p>','<p>Tax</p>','<p>Loan waiver</p>','<p>Bonus</p>','1','<p>The first outside money is seed funding.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(19,1801997,7212,'','<p>A merger joins how many companies into one, at least?</p>','<p>1</p>','<p>2</p>','<p>3</p>','<p>4</p>','<p>5</p>','2','<p>A merger joins two or more companies.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(20,1801998,7221,'','<p>What does IPO stand for?</p>','<p>Initial Public Offering</p>','<p>Internal Price Order</p>','<p>Indian Price Office</p>','<p>Initial Profit Outcome</p>','<p>Interest Paid Once</p>','1','<p>An IPO is a first sale of shares to the public.</p>','Basic','','','F');
INSERT INTO ga_questions VALUES(21,1801998,7222,'','<p>Which body sets the repo rate in India?</p>','<p>SEBI</p>','<p>RBI</p>','<p>NITI Aayog</p>','<p>IRDAI</p>','<p>NABARD</p>','2','<p>The Reserve Bank sets the repo rate.</p>','Basic','','','F');
